/*
 * View contract for the mine screen: render a whole user, or only a freshly uploaded avatar
 * bitmap.
 */
package com.nornedex.comics.mine;

import android.graphics.Bitmap;

import com.nornedex.comics.pojo.User;
import com.nornedex.comics.ui.base.ViewCallback;

public interface MineView extends ViewCallback {

    void showUser(User user);

    void showAvatar(Bitmap avatar);
}
