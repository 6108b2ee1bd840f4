package com.nornedex.comics;

/**
 * Robolectric starts this in place of ComicsApplication (it looks for "Test" + the manifest's
 * application class). It does the host's part that a device does: a device always gives the app a
 * native library folder, which Fresco's SoLoader reads; Robolectric leaves it null.
 */
public class TestComicsApplication extends ComicsApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
