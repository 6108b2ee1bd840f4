/*
 * Connects the edit-profile screen to the UserManager singleton. The save methods pass avatar,
 * gender and nickname changes to UserManager. Results come back later through the Observer update
 * method, where the ApiResult code chooses which view refresh and which message to show. register
 * must be called for results to reach the view, and unregister stops them. The keyboard helpers
 * and pickAvatar use the Context from the one-argument constructor, and pickAvatar also casts it
 * to Activity.
 */
package com.nornedex.comics.mine.setting.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nornedex.comics.R;
import com.nornedex.comics.ApiResult;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.setting.view.EditProfileView;
import com.nornedex.comics.pojo.User;
import com.nornedex.comics.ui.base.BasePresenter;
import com.jalmelio.photopickerlib.PhotoPicker;

import java.util.Observable;
import java.util.Observer;

public class EditProfilePresenter extends BasePresenter<EditProfileView> implements Observer {

    /**
     * Set only by the one-argument constructor; every keyboard and picker method dereferences it.
     */
    private Context context;

    public EditProfilePresenter(){}

    public EditProfilePresenter(Context context) {
        this.context = context;
    }

    public void saveAvatar(String path, Bitmap bitmap){
        UserManager.getInstance().updateAvatar(path, bitmap);
    }

    public void saveGender(int gender){
        UserManager.getInstance().updateGender(gender);
    }

    public void saveNickName(String name){
        UserManager.getInstance().updateNickName(name);
    }

    public User getUser() {
        return UserManager.getInstance().getUser();
    }

    public void toggleKeyboard() {
        // toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown, and
        // HIDE_NOT_ALWAYS keeps a keyboard that was forced open from being hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard(EditText editText) {
        // The field is made focusable and focused first because showSoftInput opens the keyboard
        // for the view that currently has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Each notification from UserManager must carry an ApiResult; codes with no case below are
        // ignored.
        ApiResult result = (ApiResult) arg;
        switch (result.code) {
            // avatar saved
            case UserManager.EVENT_USER_UPLOAD_SUCCESS:
                view.showMessageRes(R.string.mine_setting_edit_success);
                view.updateAvatar();
                break;
            // avatar save failed
            case UserManager.EVENT_USER_UPLOAD_FAILURE:
                view.showMessageRes(R.string.mine_setting_edit_failed);
                break;
            // avatar file too large
            case UserManager.EVENT_USER_UPLOAD_FAILURE_TOO_LARGE:
                view.showToast("图片过大~");
                break;
            // gender saved
            case UserManager.EVENT_USER_UPDATE_GENDER_SUCCESS:
                view.updateGender();
                view.showMessageRes(R.string.mine_setting_edit_success);
                break;
            // gender save failed
            case UserManager.EVENT_USER_UPDATE_GENDER_FAILURE:
                view.showMessageRes(R.string.mine_setting_edit_failed);
                break;
            // nickname saved
            case UserManager.EVENT_USER_UPDATE_NICKNAME_SUCCESS:
                view.updateNickName();
                view.showMessageRes(R.string.mine_setting_edit_success);
                break;
            // nickname save failed
            case UserManager.EVENT_USER_UPDATE_NICKNAME_FAILURE:
                view.showMessageRes(R.string.mine_setting_edit_failed);
                break;
        }
    }

    public void register() {
        UserManager.getInstance().addObserver(this);
    }

    public void unregister() {
        UserManager.getInstance().deleteObserver(this);
    }

    public void pickAvatar() {
        // Both storage permissions are requested together under request code 1, which
        // MineEditActivity.onRequestPermissionsResult matches to open the picker once both are
        // granted.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Below Marshmallow, permissions are granted at install, so the picker opens straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Only the write permission is checked; if it is already granted the picker opens
                // without a request.
                if (ActivityCompat.checkSelfPermission((Activity)context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)context, permissions, 1);
                } else {
                    // MineEditActivity handles the outcome in onActivityResult, expecting request
                    // code 0x42 and exactly one path in "outputList".
                    PhotoPicker.startPicker((Activity)context, false, true, true, 80);
                }
            } catch (Exception e) {
                // Any exception here, such as a context that is not an Activity failing the cast,
                // is only printed, so the tap has no visible effect.
                e.printStackTrace();
            }
        } else {
            PhotoPicker.startPicker((Activity)context, false, true, true, 80);
        }
    }
}
