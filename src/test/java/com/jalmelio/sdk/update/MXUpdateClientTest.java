/*
 * Checks the update client against the stub server's update endpoint, reusing the downloader
 * tests' service binding and polling helper. check() fakes the installed version code in the
 * package manager, runs checkVersion, and waits until the listener stores its outcome in
 * result[0]. That outcome is an UpdateInfo, the already-latest message, or "onFailed". A newer
 * version's APK is then downloaded through the download service and opened through a content link.
 */
package com.jalmelio.sdk.update;

import static com.jalmelio.downloader.MXDownloadClientTest.bindDownloadService;
import static com.jalmelio.downloader.MXDownloadClientTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalmelio.sdk.update.info.MobileInfo;
import com.jalmelio.sdk.update.info.UpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.server.StubServer;
import stub.server.UpdateApi;

@RunWith(RobolectricTestRunner.class)
public class MXUpdateClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-slot holder written by the listener. check() clears it before each call so an earlier
     * outcome is never read.
     */
    private final Object[] result = new Object[1];
    private final VersionFetchListener listener = new VersionFetchListener() {
        @Override public void onNewVersion(UpdateInfo updateInfo) { result[0] = updateInfo; }
        @Override public void onAlreadyLatest(String message) { result[0] = message; }
        @Override public void onFailed() { result[0] = "onFailed"; }
    };

    @Before
    public void setUp() {
        StubServer.start();
        bindDownloadService(app);
    }

    private Object check(int versionCode) throws Exception {
        // The tests treat 1 as older than the server's version and 2 as equal to it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        result[0] = null;
        MXUpdateClient.checkVersion(listener);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloadedAndOpened() throws Exception {
        UpdateInfo info = (UpdateInfo) check(1);
        assertEquals("1.1.0", info.versionName);
        assertEquals("修复已知问题,优化阅读体验", info.updatePrompt);
        // the check sends the SDK's version as its text, not its resource id
        assertEquals("1", new MobileInfo(app).getParamsMap().get("sdk_ver_code"));

        // update(true) starts the APK download. The test then waits until an activity start is
        // recorded on the application.
        info.update(true);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // a content: link from the app's file provider, as a file: link throws from Android 7 on
        assertEquals("content", open.getData().getScheme());
        // The file must sit in jalmelio/update/<package name>, under the external root that the
        // file provider exposes as "/external".
        assertEquals("/external/jalmelio/update/" + app.getPackageName(), new File(open.getData().getPath()).getParent());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The served bytes are fetched again straight from the stub server, to compare with what
        // the content link reads back.
        byte[] served = new OkHttpClient().newCall(new Request.Builder()
                .url(StubServer.url("/files/comics_1.1.0.apk")).build()).execute().body().bytes();
        assertArrayEquals(served, app.getContentResolver().openInputStream(open.getData()).readAllBytes());
    }

    @Test
    public void theSameVersionReachesOnAlreadyLatestAndAServerOutOfServiceOnFailed() throws Exception {
        assertEquals("已是最新版本", check(2));
        // With the update endpoint down, even an older version code must end in onFailed. The
        // finally block restores the flag for later tests.
        UpdateApi.down = true;
        try {
            assertEquals("onFailed", check(1));
        } finally {
            UpdateApi.down = false;
        }
    }
}
