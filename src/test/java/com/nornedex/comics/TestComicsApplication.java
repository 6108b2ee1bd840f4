package com.nornedex.comics;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.FileProvider;
import android.view.animation.AnimationUtils;

import com.nornedex.comics.http.RetrofitClient;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Robolectric starts this in place of ComicsApplication (it looks for "Test" + the manifest's
 * application class). It does the host's part that a device does: a device always gives the app a
 * native library folder, which Fresco's SoLoader reads; Robolectric leaves it null. And each start
 * on a device is a new process, which holds no uncaught-exception handler of an earlier start; the
 * tests share one JVM, so the earlier test's app's handler is taken away. Nor does a device's clock
 * go back, while Robolectric's starts again at each test: animations take as their time no less than
 * the last that AnimationUtils told on the (shared) main thread, which an earlier test may have left
 * hours ahead (a smooth scroll then stalls until the frames catch up); read here, it is this test's.
 * And a device hands the app the answer to each request that it sent, where Robolectric drops what
 * comes after a test: the app's one-per-app lists (comments, user, shelf) would then wait for it in
 * every later test. So a test ends once the app's requests have come back. And a device's external
 * storage stays where it is, while Robolectric's moves at each test: FileProvider keeps for the
 * process the roots that it read first, so they are read again in each test.
 */
public class TestComicsApplication extends ComicsApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        Thread.setDefaultUncaughtExceptionHandler(null);
        AnimationUtils.currentAnimationTimeMillis();
        super.onCreate();
    }

    /** How many of the app's requests (RetrofitClient's) have not come back yet. */
    public static int requestsOut() {
        try {
            Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            return ((OkHttpClient) ((Retrofit) retrofit.get(RetrofitClient.getInstance())).callFactory())
                    .dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void afterTest(Method method) {
        for (long end = System.currentTimeMillis() + 30000;
             (requestsOut() > 0 || !shadowOf(getMainLooper()).isIdle()) && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(10000000);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override
    public void beforeTest(Method method) {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }
}
