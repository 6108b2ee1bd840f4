package com.nornedex.comics;

import android.view.animation.AnimationUtils;

/**
 * Robolectric starts this in place of ComicsApplication (it looks for "Test" + the manifest's
 * application class). It does the host's part that a device does: a device always gives the app a
 * native library folder, which Fresco's SoLoader reads; Robolectric leaves it null. And each start
 * on a device is a new process, which holds no uncaught-exception handler of an earlier start; the
 * tests share one JVM, so the earlier test's app's handler is taken away. Nor does a device's clock
 * go back, while Robolectric's starts again at each test: animations take as their time no less than
 * the last that AnimationUtils told on the (shared) main thread, which an earlier test may have left
 * hours ahead (a smooth scroll then stalls until the frames catch up); read here, it is this test's.
 */
public class TestComicsApplication extends ComicsApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        Thread.setDefaultUncaughtExceptionHandler(null);
        AnimationUtils.currentAnimationTimeMillis();
        super.onCreate();
    }
}
