/*
 * Holds the helpers that the comic page and reader tests share: a comic from the stub server's
 * catalogue converted to the app's `Comic`, chapter URLs, reader intents, login and waiting. Each
 * helper that touches the catalogue or tokens depends on `StubServer.start()` having run, which
 * `comic` and `login` call themselves.
 */
package com.nornedex.comics.browser;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalmelio.account.TokenStore;
import com.nornedex.comics.pojo.Comic;

import java.util.concurrent.Callable;

import stub.server.Catalogue;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the comic page's and the reader's tests share: a comic of the stand-in, login, waiting. */
public final class ReaderTests {

    public static final String ID = "1001";

    /** The comic as the app's lists hand it on (the stand-in's catalogue, as the app's pojo). */
    public static Comic comic() {
        StubServer.start();
        Gson gson = new Gson();
        // The catalogue's comic is written out to JSON and read back as the app's `Comic`, so
        // fields match by name.
        return gson.fromJson(gson.toJson(Catalogue.get().comic(ID)), Comic.class);
    }

    /** The url of chapter n (from 1) of the comic. */
    public static String chapter(int n) {
        // Chapters are numbered from 1, so chapter 1 is index 0.
        return Catalogue.get().comic(ID).chapters.get(n - 1).url;
    }

    public static Intent intent(Context context, Class<?> activity, String chapterUrl) {
        return new Intent(context, activity).putExtra("comic", comic()).putExtra("chapterUrl", chapterUrl);
    }

    public static void login(String user) {
        // Registers the token with the server and then stores it in the app, so later requests run
        // as this user.
        StubServer.start().tokens.put("token-" + user, user);
        TokenStore.saveToken("token-" + user);
    }

    /** Runs the main looper until the condition holds (the app's calls come back on it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s of wall-clock time, checking every 20 ms and idling the main looper
        // between checks so that queued callbacks run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
