/*
 * Base RxJava observer that turns every error into an AccountException and passes its code and
 * message to onFailure. Completion is only logged, and onNext is left to subclasses.
 */
package com.jalmelio.account.subscriber;

import com.jalmelio.AppLog;
import com.jalmelio.exception.AccountException;

import rx.Observer;

/**
 * 订阅者基础类
 */
public abstract class BaseSubscriber<T> implements Observer<T> {

    private static final String TAG = BaseSubscriber.class.getName();

    @Override
    public void onCompleted() {
        AppLog.log(TAG, "onCompleted()");
    }

    @Override
    public void onError(Throwable e) {
        AppLog.log(TAG, "onError()");

        AccountException exception;

        // Other throwables are wrapped, so onFailure always gets a code and message whatever
        // failed upstream.
        if (e instanceof AccountException) {
            exception = (AccountException) e;
        } else {
            exception = new AccountException(e);
        }

        AppLog.log(TAG, "onError() code: " + exception.getCode() + "\tmessage: " + exception.getMessage());

        onFailure(exception.getCode(), exception.getMessage());
    }

    /**
     * 失败回调
     */
    protected abstract void onFailure(int code, String message);
}
