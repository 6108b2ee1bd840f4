/*
 * Checks the sign-in web page in its guest state and after a login. The guest page's login button
 * calls the "app" JavaScript bridge, which opens the account screen. Once a token is stored and
 * UserManager reloads the user, the web view reloads with that user's id and shows that user's
 * page. page fetches the web view's last loaded URL from the stub server so the HTML can be
 * inspected.
 */
package com.nornedex.comics.mine.account.ui;

import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalmelio.account.TokenStore;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.account.web.AccountWebBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LrqdSignActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Observers left on the UserManager singleton by earlier screens are removed, so only this
        // test's screen reacts to the reload.
        UserManager.getInstance().deleteObservers();
    }

    /** The page that the web view was last sent to, as the stand-in serves it. */
    private static String page(WebView web) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The shadow only records the URL, so the page is fetched directly; read returns -1 at end
        // of stream, which ends the loop.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    @Test
    public void theGuestPagesLoginOpensLoginAndAfterLoginThePageIsTheUsers() throws Exception {
        ActivityController<LrqdSignActivity> screen = Robolectric.buildActivity(LrqdSignActivity.class).setup();
        LrqdSignActivity sign = screen.get();
        WebView web = (WebView) sign.findViewById(R.id.lanren_webview);
        // The guest page must wire its login control to app.login().
        assertTrue(page(web).contains("onclick=\"app.login()\""));

        // what the page's app.login() reaches; "jalmelio" is the same bridge
        AccountWebBridge bridge = (AccountWebBridge) shadowOf(web).getJavascriptInterface("app");
        // Both JavaScript names must resolve to the same bridge object.
        assertEquals(bridge, shadowOf(web).getJavascriptInterface("jalmelio"));
        bridge.login();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

        // The token is first mapped to user 3101 on the server and then stored locally;
        // loadInformation fetches that profile and notifies observers, which makes the page
        // reload.
        server.tokens.put("token-sign", "3101");
        TokenStore.saveToken("token-sign");
        UserManager.getInstance().loadInformation();
        // Polls until the reloaded URL carries userId=3101; the page served for it must greet that
        // user.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("userId=3101"));
        assertTrue(page(web).contains("漫友3101，已累计签到 0 天"));

        // leaving the page leaves the user as it is
        screen.pause().stop().destroy();
        assertEquals(3101L, UserManager.getInstance().mUser.userId);
        assertEquals("漫友3101", UserManager.getInstance().mUser.nickname);
    }
}
