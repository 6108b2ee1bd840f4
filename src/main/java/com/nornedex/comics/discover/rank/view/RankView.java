/*
 * The rank screen's view contract, adding nothing to ViewCallback.
 */
package com.nornedex.comics.discover.rank.view;

import com.nornedex.comics.ui.base.ViewCallback;

public interface RankView extends ViewCallback {

}
