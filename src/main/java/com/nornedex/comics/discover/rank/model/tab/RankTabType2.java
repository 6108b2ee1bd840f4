/*
 * Rank tab of type 2, handing its fixed title to RankTab.
 */
package com.nornedex.comics.discover.rank.model.tab;

import com.nornedex.comics.discover.rank.model.RankTab;

/**
 * 有妖气精选
 */
public class RankTabType2 extends RankTab {
    public RankTabType2() {
        super(2, "有妖气精选");
    }

}
