/*
 * Settings screen listing an update check, protocol, about and a night-mode switch, plus a logout
 * button shown only when logged in. All clicks go through one onClick switch. The update check and
 * logout go to SettingPresenter, which calls back onUpdateInfo, showMessageRes or hideLoading.
 * Protocol and about open new screens with a slide transition. The night switch flips a stored
 * preference and the application flag, then plays a Lottie animation whose end listener shows or
 * hides the night layer.
 */
package com.nornedex.comics.mine.setting.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.setting.presenter.SettingPresenter;
import com.nornedex.comics.mine.setting.view.UpdateView;
import com.nornedex.comics.mine.view.MinePublicItemView;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.nornedex.comics.widget.dialog.ConfirmDialog;
import com.nornedex.comics.widget.dialog.UpdateDialog;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.sdk.update.info.UpdateInfo;

import java.util.LinkedHashMap;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener, UpdateView {
    private MinePublicItemView updateItem, protocolItem, aboutItem, nightItem;
    private SettingPresenter presenter;
    private TextView logoutView;
    private LottieAnimationView nightAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_activity_setting);
        super.onCreate(savedInstanceState);
        presenter = new SettingPresenter(this);
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mxtools_comics_mine_item_update:
                presenter.checkUpdate();
                break;
            case R.id.mxtools_comics_mine_item_protocol:
                Intent intent = new Intent(this, MineSettingProtocolActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.mxtools_comics_mine_item_about:
                Intent aboutItent = new Intent(this, MineSettingAboutActivity.class);
                startActivity(aboutItent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.mine_setting_tv_logout:
                showLogoutDialog();
                break;
            case R.id.mxtools_comics_mine_item_night:
                // Taps are ignored while the animation plays, so the preference cannot flip twice
                // before the layer catches up.
                if (!nightAnimation.isAnimating()) {
                    nightAnimation.setVisibility(View.VISIBLE);
                    // The current value decides the new look: when on is true, the off icon and
                    // off animation are used, and the reverse when it is false.
                    boolean on = PrefsUtils.getBoolean(ComicsApplication.getInstance(),"browse_night_theme",false);
                    if (on) {
                        nightItem.setSwitcherIcon(R.drawable.mine_settings_night_mode_off);
                        nightAnimation.setAnimation("night-mode-off.json");
                    } else {
                        nightItem.setSwitcherIcon(R.drawable.mine_settings_night_mode_on);
                        nightAnimation.setAnimation("night-mode-on.json");
                    }
                    // Both the preference and the application flag are set to the opposite value
                    // before the animation starts, so the end listener reads the new state. For
                    // example, on = true stores false.
                    PrefsUtils.setBoolean(ComicsApplication.getInstance(), "browse_night_theme", on ? false : true);
                    ComicsApplication.getInstance().nightTheme = on ? false : true;
                    nightAnimation.playAnimation();
                    Analytics.onEvent("Trace_Night_Click_HX", "source", "set");
                }
                break;
        }
    }

    public void showLogoutDialog() {
        new ConfirmDialog.Builder(this).setTitle(MineSettingActivity.this.getResources().getString(R.string.dialog_logout_title))
                .setContent(MineSettingActivity.this.getResources().getString(R.string.dialog_logout_content))
                .setConfirmText(MineSettingActivity.this.getResources().getString(R.string.dialog_sure))
                .setListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        // On success, logout ends in hideLoading, which closes this screen; cancel
                        // does nothing.
                        presenter.logout();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).create().show();
    }

    @Override
    public void onUpdateInfo(final UpdateInfo info) {
        // One map serves both buttons: "source" is set once and "action" is filled in by whichever
        // button is pressed. Insertion order keeps "source" ahead of "action".
        final LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("source","hand");
        new UpdateDialog.Builder(this).setTitle(MineSettingActivity.this.getResources().getString(R.string.dialog_check_update_title))
                .setContent(info.updatePrompt)
                .setListener(new UpdateDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        info.update(true);
                        params.put("action","update");
                        Analytics.onEvent("Trace_Update_Dialog_HX", params);
                    }

                    @Override
                    public void onCancel() {
                        params.put("action","exit");
                        Analytics.onEvent("Trace_Update_Dialog_HX", params);
                    }
                }).create().show();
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
        // SettingPresenter calls this only at the end of logout, so confirming logout closes the
        // screen.
        closeActivity();
    }

    @Override
    public void initViews() {
        updateItem = (MinePublicItemView) findViewById(R.id.mxtools_comics_mine_item_update);
        protocolItem = (MinePublicItemView) findViewById(R.id.mxtools_comics_mine_item_protocol);
        ((MineToolbar)findViewById(R.id.mine_setting_rl_toolbar)).setTitle("设置");
        aboutItem = (MinePublicItemView) findViewById(R.id.mxtools_comics_mine_item_about);
        logoutView = (TextView) findViewById(R.id.mine_setting_tv_logout);
        // Not logged in hides the button, but its click listener is still attached.
        if(!PlatformLoginFactory.getAccountService().isLoggedIn()) {
            logoutView.setVisibility(View.GONE);
        }
        logoutView.setOnClickListener(this);

        updateItem.setTitle(MineSettingActivity.this.getResources().getString(R.string.mxtools_comics_mine_item_update_title));
        updateItem.setIcon(R.drawable.setting_item_update);
        protocolItem.setTitle(MineSettingActivity.this.getResources().getString(R.string.mxtools_comics_mine_item_protocol_title));
        protocolItem.setIcon(R.drawable.setting_item_protocol);
        aboutItem.setTitle(MineSettingActivity.this.getResources().getString(R.string.mxtools_comics_mine_item_about_title));
        aboutItem.setIcon(R.drawable.setting_item_about);

        nightItem = (MinePublicItemView) findViewById(R.id.mxtools_comics_mine_item_night);
        nightItem.setTitle(MineSettingActivity.this.getResources().getString(R.string.mxtools_comics_mine_item_night));
        nightItem.setIcon(R.drawable.mine_settings_night_mode);
        boolean on = PrefsUtils.getBoolean(ComicsApplication.getInstance(),"browse_night_theme",false);
        // The switch icon shows the stored state from the same "browse_night_theme" key that
        // onClick flips.
        nightItem.setSwitcherIcon(on ? R.drawable.mine_settings_night_mode_on : R.drawable.mine_settings_night_mode_off);
        nightItem.setTitleDes(R.string.mxtools_comics_mine_item_night_des);

        nightAnimation = (LottieAnimationView) findViewById(R.id.mine_setting_night_lottie);
        // At the end the application flag, already flipped in onClick, decides whether the night
        // layer is shown or hidden; the animation overlay is hidden either way.
        nightAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (ComicsApplication.getInstance().nightTheme) {
                    showNightLayer();
                    nightAnimation.setVisibility(View.GONE);
                } else {
                    nightAnimation.setVisibility(View.GONE);
                    hideNightLayer();
                }
            }
        });
        // The overlay's id matches no case in onClick, so taps on it are swallowed while it is
        // visible.
        nightAnimation.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ViewClickHelper.setOnClickListener(updateItem,this);
        ViewClickHelper.setOnClickListener(protocolItem,this);
        ViewClickHelper.setOnClickListener(aboutItem,this);
        ViewClickHelper.setOnClickListener(nightItem,this);
    }

    @Override
    public void initListeners() {

    }
}
