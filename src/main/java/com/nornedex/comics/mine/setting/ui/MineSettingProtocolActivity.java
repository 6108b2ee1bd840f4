/*
 * Shows the user agreement from a layout under a titled toolbar. It loads no data and reacts to no
 * clicks, so the callbacks it must implement are left empty.
 */
package com.nornedex.comics.mine.setting.ui;

import android.os.Bundle;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.widget.MXToolbar;

/**
 * 用户协议
 */
public class MineSettingProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because that call runs initViews, which
        // looks up the toolbar.
        setContentView(R.layout.mine_activity_setting_protocol);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        ((MXToolbar) findViewById(R.id.mine_setting_protocol_toolbar)).setTitleText("用户协议");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    /**
     * 此页面只显示协议, 没有提示
     */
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
    public void onClick(View v) {

    }
}
