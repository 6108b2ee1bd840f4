/*
 * Checks that starting HomeActivity with a saved token the stub server does not accept ends the
 * session and offers to log in again. The test polls for the relogin dialog while the start's
 * background loads return, then confirms the session is gone and that accepting the dialog opens
 * the account screen.
 */
package com.nornedex.comics.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.TokenStore;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.ui.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TokenExpiryHandlerTest {

    @Test
    public void expiredTokenAtStartLogsOutAndOffersLogin() throws Exception {
        StubServer.start();
        // This token is never put in the server's token map, unlike MineFragmentTest's logIn, so
        // the server treats it as unknown.
        TokenStore.saveToken("token-of-an-ended-session");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        // the start's loads (the tabs' lists, the token check) come back
        Dialog offer = null;
        // Polls at most 200 times at 100 ms, about 20 seconds of real time. The sleep lets
        // background responses arrive, and the idle then runs their callbacks on the main looper.
        for (int i = 0; i < 200 && offer == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View title = dialog.findViewById(R.id.comics_dialog_tv_title);
                // A dialog is taken as the offer only by its title, which must equal the app's
                // token_expire_relogin text.
                if (title instanceof TextView && ((TextView) title).getText().toString()
                        .equals(home.getString(R.string.token_expire_relogin))) {
                    offer = dialog;
                }
            }
        }

        assertNotNull(offer);
        // The handler has already logged the account service out by the time the offer shows.
        assertFalse(PlatformLoginFactory.getAccountService().isLoggedIn());
        offer.findViewById(R.id.comics_dialog_tv_sure).performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Torn down so the activity stops observing shared state before other tests run.
        controller.pause().stop().destroy();
    }
}
