/*
 * Hosts MineFragment in a bare FragmentActivity against StubServer and checks its header. Logged
 * in, the header shows the user's nickname and gender, and a tap leads to profile editing. Logged
 * out, it shows the login prompt, and a tap leads to AccountActivity. After a logout from the
 * settings screen, the header reverts. Login is set up by pairing a token with a user id in the
 * server and saving the same token in TokenStore.
 */
package com.nornedex.comics.mine;

import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.TokenStore;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.mine.setting.ui.MineEditActivity;
import com.nornedex.comics.mine.setting.ui.MineSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.concurrent.Callable;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Kept so logIn can add tokens to this server's map.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // UserManager is a shared model; dropping its observers keeps fragments from earlier tests
        // out of this one's updates.
        UserManager.getInstance().deleteObservers();
    }

    /** The mine tab as the home screen shows it. */
    private static FragmentActivity openMine() {
        // setup() brings the host to resumed, so the fragment added next runs its full start.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance()).commitNow();
        return home;
    }

    private static String name(FragmentActivity home) {
        return ((TextView) home.findViewById(R.id.mxtools_comics_mine_header_name_tv)).getText().toString();
    }

    private void logIn(String userId) {
        // The server resolves this token to the user id, and the local store sends it with
        // requests.
        server.tokens.put("token-" + userId, userId);
        TokenStore.saveToken("token-" + userId);
    }

    @Test
    public void loggedInTheHeaderShowsTheStandInsNicknameAndGender() throws Exception {
        logIn("3301");
        // the profile as the user left it on the server
        new URL(StubServer.url("/user/update?gender=1&token=token-3301")).openStream().close();
        FragmentActivity home = openMine();
        // The expected nickname is the server's default for this user, ending in the user id.
        waitUntil(() -> "漫友3301".equals(name(home)));
        ImageView gender = (ImageView) home.findViewById(R.id.mxtools_comics_mine_header_sex_iv);
        assertEquals(View.VISIBLE, gender.getVisibility());
        // Gender 1 must show the male icon, matched by the resource the drawable came from.
        assertEquals(R.drawable.mine_main_header_icon_gender_male, shadowOf(gender.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.mxtools_comics_mine_headeruserinfo).performClick();
        assertEquals(MineEditActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutTheHeaderAsksToLogIn() throws Exception {
        // Clears any token left by earlier tests, so the fragment starts logged out.
        TokenStore.saveToken(null);
        FragmentActivity home = openMine();
        // The header falls back to the fixed login prompt text.
        waitUntil(() -> "立即登录".equals(name(home)));
        home.findViewById(R.id.mxtools_comics_mine_headeruserinfo).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsReturnsTheHeaderToTheLoginPrompt() throws Exception {
        logIn("3302");
        FragmentActivity home = openMine();
        waitUntil(() -> "漫友3302".equals(name(home)));

        // Settings is started separately while the mine fragment is alive, so the fragment must
        // learn of the logout through the shared model.
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.findViewById(R.id.mine_setting_tv_logout).performClick();
        // Logout first asks in a dialog; only the confirm button goes through with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.comics_dialog_tv_sure).performClick();

        assertFalse(PlatformLoginFactory.getAccountService().isLoggedIn());
        assertTrue(settings.isFinishing());
        // Read with no wait: the logout has already updated the header by the time the click
        // returns.
        assertEquals("立即登录", name(home));
        // Logged out, the gender icon becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.mxtools_comics_mine_header_sex_iv).getVisibility());
    }
}
