package com.nornedex.comics;

/**
 * Robolectric starts this in place of ComicsApplication (it looks for "Test" + the manifest's
 * application class). It does the host's part that a device does: a device always gives the app a
 * native library folder, which Fresco's SoLoader reads; Robolectric leaves it null. And each start
 * on a device is a new process, which holds no uncaught-exception handler of an earlier start; the
 * tests share one JVM, so the earlier test's app's handler is taken away.
 */
public class TestComicsApplication extends ComicsApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.onCreate();
    }
}
