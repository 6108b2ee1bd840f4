/*
 * Marker view contract that adds nothing to ViewCallback.
 */
package com.nornedex.comics.mine.account.view2;

import com.nornedex.comics.ui.base.ViewCallback;

public interface AccountView extends ViewCallback{
}
