package com.nornedex.comics.home;

import com.nornedex.comics.ui.base.ViewCallback;

/**
 * Home screen callbacks the presenter drives.
 */
public interface HomeView extends ViewCallback {

  /**
   * Hide/Show the bottom bar
   */
  void setBottomBarVisibility(int visibility);

  /**
   * Open the account page.
   */
  void openAccount();
}
