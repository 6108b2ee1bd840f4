/*
 * Observer for calls whose payload is ignored: every emitted item, whatever its value, triggers
 * onSuccess, and errors reach onFailure.
 */
package com.jalmelio.account.subscriber;

import com.jalmelio.AppLog;

/**
 * 空数据订阅者
 */
public abstract class VoidSubscriber extends BaseSubscriber<Object> {

    private static final String TAG = VoidSubscriber.class.getName();

    @Override
    public void onNext(Object o) {
        AppLog.log(TAG, "onNext()");

        onSuccess();
    }

    /**
     * 成功回调
     */
    protected abstract void onSuccess();
}
