/*
 * Checks that the daily-news screen points its web view at a page from the stub server that lists
 * the latest chapter updates. The test starts the stub server and builds the activity through its
 * full lifecycle. It then reads the web view's last loaded URL from the Robolectric shadow,
 * fetches that URL itself and searches the UTF-8 body for one expected update line.
 */
package com.nornedex.comics.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.nornedex.comics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineReadNewsActivityTest {

    @Test
    public void dailyNewsShowsTheServersPageOfTheLatestChapters() throws Exception {
        StubServer.start();
        MineReadNewsActivity news = Robolectric.buildActivity(MineReadNewsActivity.class).setup().get();
        // The shadow only records the URL and renders nothing, so the test has to fetch the page
        // itself to inspect its content.
        String url = shadowOf((WebView) news.findViewById(R.id.mine_read_news_webview)).getLastLoadedUrl();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, so the loop stops on any count that is not
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                page.write(buffer, 0, n);
            }
        }
        // The bytes are decoded as UTF-8 because the expected line holds non-ASCII text.
        assertTrue(page.toString("UTF-8").contains("《星河守望者》更新至第4话"));
    }
}
