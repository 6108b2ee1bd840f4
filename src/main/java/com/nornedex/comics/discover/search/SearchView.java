/*
 * Declares the calls a search screen takes to switch among its parts: the clear button, history,
 * hot words, suggestions, and the result list with its no-network and no-result states.
 */
package com.nornedex.comics.discover.search;

import com.nornedex.comics.ui.base.ViewCallback;

/**
 * Screen contract for search, driven by SearchPresenter from SearchModel events.
 */
public interface SearchView extends ViewCallback {

    void setClearEnabled(boolean isEnabled);

    void refreshResults();

    void showResult();

    void onSearchSubmitted();

    void showNoNetwork();

    void showNoResult();

    void showResultList();

    void refreshHistory();

    void showHistory();

    void hideHistory();

    void setupHotWords();

    void showHotWords();

    void hideHotWords();

    void showSuggest();

    void hideSuggest();
}
