/*
 * Adds the callback SettingPresenter uses to hand newer-version details to the screen.
 */
package com.nornedex.comics.mine.setting.view;

import com.nornedex.comics.ui.base.ViewCallback;
import com.jalmelio.sdk.update.info.UpdateInfo;

public interface UpdateView extends ViewCallback{
    void onUpdateInfo(UpdateInfo info);
}
