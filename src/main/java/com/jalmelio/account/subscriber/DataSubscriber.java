/*
 * Observer that logs each emitted item as JSON through Gson and then passes it to onData. Errors
 * still go through BaseSubscriber's onFailure.
 */
package com.jalmelio.account.subscriber;

import com.google.gson.Gson;
import com.jalmelio.AppLog;

/**
 * 数据订阅者
 */
public abstract class DataSubscriber<T> extends BaseSubscriber<T> {

    private static final String TAG = DataSubscriber.class.getName();

    @Override
    public void onNext(T t) {
        AppLog.log(TAG, "onNext() data: " + new Gson().toJson(t));

        onData(t);
    }

    /**
     * 数据回调
     */
    protected abstract void onData(T data);
}
