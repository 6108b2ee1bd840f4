/*
 * Reports an asynchronous image load as a result, or as a failure with no cause.
 */
package com.nornedex.comics.image;

public interface ImageCallback<T> {
    void onSuccess(T image);

    void onFailure();
}
