package com.jalmelio.downloader;

import com.jalmelio.downloader.FileEntity;

interface Callback {
    void onStart();
    void onData(in FileEntity entity);
    void onSuccess();
    void onStop();
    void onFail(String msg);
    void onProgress(long readBytes, long totalBytes);
    void onPause();
    void onPending();
}
