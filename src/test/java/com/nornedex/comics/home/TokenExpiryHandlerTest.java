package com.nornedex.comics.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.TokenStore;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.ui.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TokenExpiryHandlerTest {

    @Test
    public void expiredTokenLogsOutAndOffersLogin() throws Exception {
        StubServer.start();
        TokenStore.saveToken("token-of-an-ended-session");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new TokenExpiryHandler().checkTokenValidity(activity);
        Dialog dialog = null;
        for (int i = 0; i < 400 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }

        assertNotNull(dialog);
        assertFalse(PlatformLoginFactory.getAccountService().isLoggedIn());
        assertEquals(activity.getString(R.string.token_expire_relogin),
                ((TextView) dialog.findViewById(R.id.comics_dialog_tv_title)).getText().toString());
        dialog.findViewById(R.id.comics_dialog_tv_sure).performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
