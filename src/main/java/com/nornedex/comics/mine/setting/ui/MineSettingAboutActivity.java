/*
 * About screen that shows a label followed by the app's version name from AppVersionUtils, and
 * logs the version name and version code. Every callback required by BaseActivity is left empty,
 * so the screen has no interaction of its own.
 */
package com.nornedex.comics.mine.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.feedback.AppVersionUtils;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.Logger2;

/**
 * 关于我们
 */
public class MineSettingAboutActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before anything else so the lookup below finds the version TextView.
        setContentView(R.layout.mine_activity_setting_about);
        super.onCreate(savedInstanceState);
        TextView versionTV = (TextView) findViewById(R.id.mxtools_comics_mine_about_version_tv);
        // The version name is appended directly to the label string, with no separator added here.
        versionTV.setText(this.getResources().getString(R.string.mxtools_comics_mine_item_about_version) + AppVersionUtils.getVersionName(this));
        Logger2.log("hl_comics","版本号 ："+AppVersionUtils.getVersionName(this));
        Logger2.log("hl_comics","版本号 ："+AppVersionUtils.getVersionCode(this));
    }

    @Override
    public void showMessageRes(int id) {

    }

    @Override
    public void showToast(String text) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }
}
