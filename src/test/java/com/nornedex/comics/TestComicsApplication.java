package com.nornedex.comics;

import java.io.File;

/**
 * The app's Application as Robolectric starts it (it takes "Test" + the manifest's class name in
 * the same package): a device always gives the app a native library folder, which Fresco's
 * SoLoader reads in onCreate; Robolectric leaves it null, so the host gives one first.
 */
public class TestComicsApplication extends ComicsApplication {

    @Override
    public void onCreate() {
        File libs = new File(System.getProperty("java.io.tmpdir"), "comics-native-libs");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        super.onCreate();
    }
}
