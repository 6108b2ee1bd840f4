/*
 * Exercises the download client against a local stub HTTP server, with DownloadService bound
 * inside the Robolectric process. Most tests register content on the server and start a download
 * into a temporary folder. They then poll with waitFor, which drains the main looper while the
 * downloads run, until a callback name appears in the shared calls list. The tests check the
 * finished file's bytes, the removal of the .tmp partial file, pause and resume, a refused resume,
 * cancel, and two failure paths.
 */
package com.jalmelio.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jalmelio.sdk.statistics.StatisticsConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.FilesApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MXDownloadClientTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records callback names in arrival order. The list is synchronized because callbacks may
     * arrive off the test thread while waitFor reads it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback only appends its name, so assertions work on the sequence of names, not on the
     * values passed.
     */
    private final Callback callback = new Callback.Stub() {
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onData(FileEntity entity) { calls.add("onData"); }
        @Override public void onSuccess() { calls.add("onSuccess"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onFail(String msg) { calls.add("onFail"); }
        @Override public void onProgress(long read, long total) { calls.add("onProgress"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onPending() { calls.add("onPending"); }
    };

    @Before
    public void setUp() {
        // The stub server must be up before any download starts. The service is bound again for
        // each test because each test gets a new Application.
        StubServer.start();
        bindDownloadService(app);
    }

    /** The downloader that ComicsApplication started, its service bound in-process (a new app per
     * test). The failure reports go to the statistics agent, which needs its context. */
    public static void bindDownloadService(Application app) {
        StatisticsConfig.setContext(app);
        // Clearing the cached static service makes the client bind again, to this test's service,
        // instead of keeping the previous test's binder.
        MXDownloadClient.mService = null;
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric hands this binder to any bindService call for DownloadService, so no real
        // service connection is needed.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    /** Runs the main looper until the condition holds (the downloads run on their own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about 10 s plus looper work. If the condition
        // still fails after that, the test fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private FileEntity entity(String id, String url) {
        FileEntity entity = new FileEntity();
        entity.id = id;
        entity.url = url;
        entity.name = id;
        entity.extension = "bin";
        // The tests expect the result at folder/<id>.bin and the partial file at folder/<id>.tmp.
        entity.targetFolder = folder.getRoot().getPath() + "/";
        return entity;
    }

    private static byte[] bytes(int size) {
        byte[] content = new byte[size];
        // Seeding Random with the size makes the content fixed for a given size, so every 2 MiB
        // payload is the same bytes on every run.
        new Random(size).nextBytes(content);
        return content;
    }

    @Test
    public void downloadsAFileToItsFolderWithCallbacksInOrder() throws Exception {
        byte[] content = bytes(2 * 1024 * 1024);
        MXDownloadClient.getInstance().download(entity("book", FilesApi.put("book.bin", content)), callback);

        waitFor(() -> calls.contains("onSuccess"));
        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "book.bin").toPath()));
        assertFalse(new File(folder.getRoot(), "book.tmp").exists());
        assertEquals("onData", calls.get(0));
        // onData must come first. With it removed, the rest must be at most one onStart, any
        // number of onProgress and a final onSuccess, e.g.
        // "onStart,onProgress,onProgress,onSuccess".
        String order = String.join(",", calls).replace("onData,", "");
        assertTrue(order, order.matches("(onStart,)?(onProgress,)*onSuccess"));
    }

    @Test
    public void aFinishedDownloadsNotificationOpensItAsAContentLink() throws Exception {
        byte[] content = bytes(1024);
        FileEntity entity = entity("opened", FilesApi.put("opened.bin", content));
        entity.targetFolder = Environment.getExternalStorageDirectory() + "/jalmelio/";
        MXDownloadClient.getInstance().download(entity, callback);
        waitFor(() -> calls.contains("onSuccess"));

        Intent tap = new Intent().putExtra("tag", "download_complete").putExtra("data", entity);
        IntentActivity page = Robolectric.buildActivity(IntentActivity.class, tap).create().get();
        Intent open = shadowOf(page).getNextStartedActivity();
        // a file: link throws from Android 7 on
        assertEquals("content", open.getData().getScheme());
        assertArrayEquals(content, app.getContentResolver().openInputStream(open.getData()).readAllBytes());
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        byte[] content = bytes(2 * 1024 * 1024);
        File tmp = new File(folder.getRoot(), "paused.tmp");
        MXDownloadClient.getInstance().download(entity("paused", FilesApi.put("paused.bin", content)), callback);
        // Waiting for the partial file to have bytes makes the pause land mid-transfer rather than
        // before the request starts.
        waitFor(() -> tmp.length() > 0);

        assertEquals("success", MXDownloadClient.getInstance().pauseDownload("paused"));
        waitFor(() -> calls.contains("onPause"));
        long stopped = tmp.length();
        // The 100 ms sleep checks that the transfer really stopped: the partial file must not grow
        // after onPause, and it must be shorter than the full 2 MiB.
        Thread.sleep(100);
        assertEquals(stopped, tmp.length());
        assertTrue(stopped < content.length);

        assertEquals("success", MXDownloadClient.getInstance().resumeDownload("paused", callback));
        waitFor(() -> calls.contains("onSuccess"));
        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "paused.bin").toPath()));
    }

    @Test
    public void resumingARunningDownloadIsRefusedAndItStillFinishes() throws Exception {
        byte[] content = bytes(2 * 1024 * 1024);
        File tmp = new File(folder.getRoot(), "running.tmp");
        MXDownloadClient.getInstance().download(entity("running", FilesApi.put("running.bin", content)), callback);
        waitFor(() -> tmp.length() > 0);

        // Resuming a task that is still running returns the client's in-progress message instead
        // of "success". The transfer must still finish intact.
        assertEquals("任务正在下载中", MXDownloadClient.getInstance().resumeDownload("running", callback));
        waitFor(() -> calls.contains("onSuccess"));
        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "running.bin").toPath()));
    }

    @Test
    public void aCancelledDownloadLeavesNoFile() throws Exception {
        File tmp = new File(folder.getRoot(), "cancelled.tmp");
        MXDownloadClient.getInstance().download(entity("cancelled", FilesApi.put("cancelled.bin", bytes(2 * 1024 * 1024))), callback);
        waitFor(() -> tmp.length() > 0);

        assertEquals("success", MXDownloadClient.getInstance().cancelDownload("cancelled"));
        // Cancel gives no callback to wait on, so the test sleeps a second and drains the looper.
        // Only then does it check that neither the partial nor the final file remains.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, folder.getRoot().list().length);
        assertFalse(calls.contains("onSuccess"));
    }

    @Test
    public void aFailingUrlReachesOnFail() throws Exception {
        // Nothing is expected to answer at this loopback address, so the download must fail before
        // any file is created.
        MXDownloadClient.getInstance().download(entity("nowhere", "http://127.0.0.1:9/nowhere.bin"), callback);

        waitFor(() -> calls.contains("onFail"));
        assertFalse(calls.contains("onSuccess"));
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void aMissingFileReachesOnFailAndLeavesNoFile() throws Exception {
        // This path was never registered with FilesApi, so the server has no file for it. The
        // client must report onFail and leave no partial file.
        MXDownloadClient.getInstance().download(entity("missing", StubServer.url("/files/missing.bin")), callback);

        waitFor(() -> calls.contains("onFail"));
        assertFalse(calls.contains("onSuccess"));
        assertEquals(0, folder.getRoot().list().length);
    }
}
