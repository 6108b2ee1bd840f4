/*
 * Rank tab of type 3, handing its fixed title to RankTab.
 */
package com.nornedex.comics.discover.rank.model.tab;

import com.nornedex.comics.discover.rank.model.RankTab;

/**
 * 动漫之家精选
 */
public class RankTabType3 extends RankTab {
    public RankTabType3() {
        super(3, "动漫之家精选");
    }

}
