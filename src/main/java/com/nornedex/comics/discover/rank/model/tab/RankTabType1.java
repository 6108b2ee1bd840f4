/*
 * Rank tab of type 1, handing its fixed title to RankTab.
 */
package com.nornedex.comics.discover.rank.model.tab;

import com.nornedex.comics.discover.rank.model.RankTab;

/**
 * 快看精选
 */
public class RankTabType1 extends RankTab {
    public RankTabType1() {
        super(1, "快看精选");
    }

}
