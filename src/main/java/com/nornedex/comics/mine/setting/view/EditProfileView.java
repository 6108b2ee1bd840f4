/*
 * Callbacks EditProfilePresenter uses after a gender, nickname or avatar save succeeds.
 */
package com.nornedex.comics.mine.setting.view;

import com.nornedex.comics.ui.base.ViewCallback;

public interface EditProfileView extends ViewCallback {
    void updateGender();
    void updateNickName();
    void updateAvatar();
}
