/*
 * Checks the feedback screen. A send with text uploads the content, the app version and a log.zip
 * built from the crash logs in the error folder, then finishes the screen with a success toast.
 * Blank text, or no network, sends nothing. Each test compares the count in MineApi.feedbacks()
 * before and after, because the stub server keeps every upload it has received.
 */
package com.nornedex.comics.mine.feedback;

import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.nornedex.comics.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stub.server.MineApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
        // External storage is marked mounted so the screen can gather logs under the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a fresh screen, types the text and taps send; the send is asynchronous, so callers
     * wait for or check its outcome.
     */
    private static FeedBackActivity send(String text) {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.mine_feedback_et_content)).setText(text);
        feedback.findViewById(R.id.mine_feedback_tv_send).performClick();
        return feedback;
    }

    /**
     * Reads every entry of an in-memory zip into a map from entry name to its UTF-8 text; an entry
     * with a repeated name replaces the earlier one.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of each entry, which ends the inner loop before
            // getNextEntry moves to the next one.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            entries.put(entry.getName(), out.toString("UTF-8"));
        }
        return entries;
    }

    @Test
    public void feedbackUploadsTheTextAndAZipThatHoldsTheCollectedLog() throws Exception {
        // a crash log as the crash handler leaves it in the error folder
        File errDir = new File(LogCollector.getErrDir());
        // The folder may not exist yet; mkdirs creates it with its parents, and its result is
        // ignored.
        errDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(errDir, "crash-1.log"))) {
            out.write("java.lang.IllegalStateException: page".getBytes("UTF-8"));
        }
        // The new upload is found by count, so uploads already in the list from earlier tests do
        // not matter.
        int before = MineApi.feedbacks().size();

        FeedBackActivity feedback = send("翻页时闪退");
        // The upload must have arrived and the screen must have finished before the checks run.
        waitUntil(() -> MineApi.feedbacks().size() > before && feedback.isFinishing());

        List<MineApi.Feedback> received = MineApi.feedbacks();
        // The newest upload is the last one in the list.
        MineApi.Feedback sent = received.get(received.size() - 1);
        assertEquals("翻页时闪退", sent.fields.get("content"));
        assertEquals("1.0", sent.fields.get("version"));
        assertEquals("log.zip", sent.fileNames.get("log"));
        // The crash log must appear in the zip under _comics_log_/dump with its text unchanged.
        assertEquals("java.lang.IllegalStateException: page", unzip(sent.files.get("log")).get("_comics_log_/dump/crash-1.log"));
        assertEquals(feedback.getString(R.string.mine_feedback_success), ShadowToast.getTextOfLatestToast());
        // the gathered copies are gone, the crash log itself stays
        assertFalse(new File(Environment.getExternalStorageDirectory(), "_comics_log_").exists());
        assertTrue(new File(errDir, "crash-1.log").exists());
    }

    @Test
    public void emptyTextOrNoNetworkSendsNothing() throws Exception {
        int before = MineApi.feedbacks().size();
        // Whitespace-only text counts as empty, so the screen shows the empty-text toast and does
        // not send.
        FeedBackActivity empty = send("   ");
        assertEquals(empty.getString(R.string.mine_feedback_empty), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) empty.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the no-network toast, sends nothing and stays
        // open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedBackActivity offline = send("翻页时闪退");
        assertEquals(offline.getString(R.string.mine_feedback_no_network), ShadowToast.getTextOfLatestToast());

        // The sleep and a main-looper idle give any stray request time to arrive, so the count
        // check below would catch a send that slipped through.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, MineApi.feedbacks().size());
        assertFalse(offline.isFinishing());
    }
}
