/*
 * Edit-profile screen that shows the user's avatar, nickname and gender and lets each one be
 * changed. Taps open the photo picker, a rename dialog or a gender dialog. New values go through
 * EditProfilePresenter to UserManager, and the presenter calls updateAvatar, updateGender or
 * updateNickName back after a save succeeds. Picked images are decoded on a worker thread, and a
 * main-thread Handler acts on the result by message code. initViews creates and registers the
 * presenter, and initListeners and every click path use it.
 */
package com.nornedex.comics.mine.setting.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.mine.setting.presenter.EditProfilePresenter;
import com.nornedex.comics.mine.setting.view.EditProfileView;
import com.nornedex.comics.mine.view.GenderSelectDialog;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.mine.view.RenameDialog;
import com.nornedex.comics.pojo.User;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.photopickerlib.PhotoPicker;

import java.util.ArrayList;

public class MineEditActivity extends BaseActivity implements View.OnClickListener, EditProfileView {

    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView genderText;
    private RelativeLayout avatarLayout, nameLayout, genderLayout;
    private RenameDialog nameDialog;
    private GenderSelectDialog genderDialog;
    private EditProfilePresenter presenter;

    /**
     * Path of the last picked image; written in onActivityResult and read by the decode thread and
     * the handler.
     */
    private String avatarPath;
    /**
     * Gender code: 1 matches manIcon, 2 matches womanIcon, and updateGenderView turns any other
     * value into 0. The gender dialog edits this field directly before it is saved.
     */
    private int gender = 1;
    /**
     * Written by the decode thread and read on the main thread by the handler and by updateAvatar.
     */
    private Bitmap avatarBitmap = null;
    private int avatarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_activity_edit);
        super.onCreate(savedInstanceState);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.mxtools_comics_mine_edit_avatar_clop_zoom_size);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0x42 with data is handled; a missing, empty or multi-item "outputList"
        // leaves the avatar unchanged.
        if (requestCode == 0x42 && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("outputList");
            if (paths != null && paths.size() == 1) {
                avatarPath = paths.get(0);
                loadAvatar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mxtools_comics_mine_edit_avatar_layout:
                presenter.pickAvatar();
                break;
            case R.id.mxtools_comics_mine_user_name_layout:
                showNameDialog();
                break;
            case R.id.mxtools_comics_mine_user_sex_layout:
                showGenderDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A new dialog is built on each open. Its icons start highlighted from the current field: the
     * chosen icon at full opacity and the other at 0.4, or both at 0.4 when gender is 0.
     */
    private void showGenderDialog() {
        genderDialog = new GenderSelectDialog(this).buildView();
        if(gender == 2) {
            genderDialog.manIcon.setAlpha(0.4f);
            genderDialog.womanIcon.setAlpha(1f);
        } else if(gender == 1) {
            genderDialog.manIcon.setAlpha(1f);
            genderDialog.womanIcon.setAlpha(0.4f);
        } else {
            genderDialog.manIcon.setAlpha(0.4f);
            genderDialog.womanIcon.setAlpha(0.4f);
        }
        genderDialog.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelText is the control that commits. It saves whatever the field holds, even
                // if unchanged, and the success callback then redraws the label from that same
                // field.
                saveGender(gender);
                genderDialog.dismiss();
            }
        });
        genderDialog.manIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon taps change only the field and the highlight; nothing is saved until
                // cancelText is tapped.
                gender = 1;
                genderDialog.manIcon.setAlpha(1f);
                genderDialog.womanIcon.setAlpha(0.4f);
            }
        });
        genderDialog.womanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                genderDialog.manIcon.setAlpha(0.4f);
                genderDialog.womanIcon.setAlpha(1f);
            }
        });
        genderDialog.show();
    }

    /**
     * Normalises the code while drawing it. For example, g = 5 hides the label and stores 0, so
     * the next gender dialog opens with both icons dimmed.
     */
    private void updateGenderView(int g) {
        if(1 == g) {
            genderText.setVisibility(View.VISIBLE);
            genderText.setText("男");
            gender = 1;
        } else if(2 == g) {
            genderText.setVisibility(View.VISIBLE);
            genderText.setText("女");
            gender = 2;
        } else {
            genderText.setVisibility(View.INVISIBLE);
            gender = 0;
        }
    }

    private void saveGender(int g) {
        presenter.saveGender(g);
    }

    private void saveNickName(String name) {
        // The caller has already trimmed the text, so input of only spaces also lands here; the
        // toast appears and the dialog stays open.
        if(TextUtils.isEmpty(name)) {
            ToastUtils.showToastResId(this,R.string.mine_setting_edit_nickname_not_empty);
            return;
        }
        presenter.saveNickName(name);
        // The dialog closes before the server answers; updateNickName later reads this dialog's
        // edit text, so nameDialog must still point at it.
        nameDialog.dismiss();
    }

    private void showNameDialog() {
        nameDialog = new RenameDialog(this).buildView();
        // Prefilled with the current nickname so the user edits it rather than retyping it.
        nameDialog.nameEdit.setText(nameText.getText());
        presenter.showKeyboard(nameDialog.nameEdit);
        nameDialog.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });
        nameDialog.sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickName(nameDialog.nameEdit.getText().toString().trim());
            }
        });
        nameDialog.show();
        // Posted to this thread's looper so the toggle runs 100 ms after the dialog is shown, not
        // while it is still being set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.toggleKeyboard();
            }
        }, 100);
    }

    private void loadAvatar() {
        // Decoding runs on a new thread so a large file does not block the UI. The outcome goes to
        // the handler as what = 0 for decoded, 1 for out of memory and 2 for any other exception.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // decodeFile returns null rather than throwing when it cannot decode a file,
                    // so the success message can carry a null bitmap; updateAvatar skips null.
                    avatarBitmap = BitmapFactory.decodeFile(avatarPath);
                    handler.sendEmptyMessage(0);
                } catch (OutOfMemoryError e) {
                    // Nothing was decoded; the bitmap still shown is kept.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                    if (avatarBitmap != null)
                        avatarBitmap.recycle();
                }
            }
        }).start();
    }

    /**
     * Built during activity construction on the main thread, so it uses the main looper and
     * handleMessage can touch views and show toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        Logger2.log("hl_comics","updateAvatar onFailure()");
                        // Hands the decoded image to the presenter; UserManager's result comes
                        // back through update and, on success, updateAvatar shows the bitmap.
                        presenter.saveAvatar(avatarPath, avatarBitmap);
                        break;
                    case 1:
                        ToastUtils.showToastResId(MineEditActivity.this, R.string.mine_setting_edit_save_image_failed_too_large);
                        break;
                    case 2:
                        ToastUtils.showToastResId(MineEditActivity.this, R.string.mine_setting_edit_save_image_failed);
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the presenter from UserManager's observers so no save result calls into this
        // destroyed screen.
        presenter.unregister();
    }

    @Override
    public void showMessageRes(int id) {
        ToastUtils.showToastResId(this, id);
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showToast(this, text);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initViews() {
        avatarLayout = (RelativeLayout) findViewById(R.id.mxtools_comics_mine_edit_avatar_layout);
        ((MineToolbar)findViewById(R.id.mine_edit_rl_toobar)).setTitle("编辑资料");
        nameLayout = (RelativeLayout) findViewById(R.id.mxtools_comics_mine_user_name_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.mxtools_comics_mine_user_sex_layout);
        avatarView = (SimpleDraweeView) findViewById(R.id.mxtools_comics_mine_edit_civ_avatar);
        nameText = (TextView) findViewById(R.id.mxtools_comics_mine_edit_name_text);
        genderText = (TextView) findViewById(R.id.mxtools_comics_mine_edit_sex_textview);

        // The activity itself is the context, which pickAvatar's Activity cast needs. The view is
        // attached before register, so the first result already has a view to call.
        presenter = new EditProfilePresenter(this);
        presenter.attachView(this);
        presenter.register();
    }

    @Override
    public void initData() {
        ViewClickHelper.setOnClickListener(avatarLayout, this);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // Reads the stored user. The placeholder and URL load are set only when an avatar URL
        // exists; otherwise the view keeps its layout default.
        User user = presenter.getUser();
        if(!TextUtils.isEmpty(user.avatar)){
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.account_default_avatar_bg);
            avatarView.setHierarchy(hierarchy);
            ImageLoader.loadUrl(avatarView, user.avatar);
        }
        nameText.setText(user.nickname);
        // Also seeds the gender field, so the gender dialog opens on the stored value.
        updateGenderView(user.gender);
    }

    @Override
    public void updateGender() {
        // Called after a successful save; the field already holds the saved value, so this only
        // redraws the label.
        updateGenderView(gender);
    }

    @Override
    public void updateNickName() {
        // Shows the text of the last rename dialog, untrimmed, rather than a value returned by the
        // server.
        nameText.setText(nameDialog.nameEdit.getText().toString());
    }

    @Override
    public void updateAvatar() {
        if (avatarBitmap != null)
            avatarView.setImageBitmap(avatarBitmap);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Matches request code 1 from pickAvatar; both entries must be granted, in the
                // order the two permissions were requested, before the picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.startPicker(this, false, true, true, 80);
                }
                break;
            default:
                break;
        }
    }
}
