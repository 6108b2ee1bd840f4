/*
 * Owns the three ranking tabs, hands one out by index, and resets and reloads them together.
 */
package com.nornedex.comics.discover.rank.model;

import com.nornedex.comics.discover.rank.model.tab.RankTabType1;
import com.nornedex.comics.discover.rank.model.tab.RankTabType2;
import com.nornedex.comics.discover.rank.model.tab.RankTabType3;

import java.util.ArrayList;
import java.util.List;

public class RankTabManager {
    private List<RankTab> tabs = new ArrayList<>();

    public RankTabManager() {
    }

    /**
     * Adds tabs only while the list is empty, so repeated calls never duplicate them; the order
     * fixes indexes 0, 1 and 2.
     */
    public synchronized void createTabs() {
        if (tabs.size() <= 0) {
            this.tabs.add(new RankTabType1());
            this.tabs.add(new RankTabType2());
            this.tabs.add(new RankTabType3());
        }
    }

    /**
     * Creates the tabs on first use; an index at or beyond the tab count returns the first tab.
     */
    public synchronized RankTab getTab(int tab) {
        if (tabs.isEmpty()) {
            createTabs();
        }
        if (tab < tabs.size()) {
            return tabs.get(tab);
        } else {
            return tabs.get(0);
        }
    }

    public void loadAllTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).loadPage();
        }
    }

    public void resetAllTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).reset();
        }
    }

    /**
     * Resets before loading so each response replaces placeholders rather than appending to old
     * data.
     */
    public void refreshAll() {
        resetAllTabs();
        createTabs();
        loadAllTabs();
    }

    public List<RankTab> getTabs() {
        return tabs;
    }

}
