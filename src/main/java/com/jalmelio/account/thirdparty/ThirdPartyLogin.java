package com.jalmelio.account.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.account.subscriber.VoidSubscriber;

/**
 * 第三方登录
 */
public interface ThirdPartyLogin {

    /**
     * 登录
     */
    void login(Activity activity, VoidSubscriber observer);

    /**
     * 结果返回处理
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
