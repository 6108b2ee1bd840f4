package com.jalmelio.account.thirdparty.weibo;

import com.jalmelio.AppLog;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * 微博登录监听器
 */
public class WeiboLoginListener implements WbAuthListener {

    private static final String TAG = WeiboLoginListener.class.getName();

    /**
     * Held so the authorization outcome can be reported to the caller.
     */
    private VoidSubscriber observer;

    /**
     * 微博登录监听器
     */
    WeiboLoginListener(VoidSubscriber observer) {
        AppLog.log(TAG, "()");

        this.observer = observer;
    }
}
