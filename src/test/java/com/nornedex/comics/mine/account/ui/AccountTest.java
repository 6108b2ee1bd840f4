/*
 * Exercises the account flows end to end against the stub server: phone registration with a
 * verification code, password login, password reset, QQ, Weibo and WeChat logins, and the redirect
 * that a logged-out user gets from a gated action. Each test drives real activities by setting
 * field text and clicking buttons, then polls with waitUntil until the asynchronous request has
 * landed. The shared AccountService and TokenStore hold the login state that the assertions read,
 * and server.tokens maps each issued token to a user id. Every screen opened through open is
 * recorded, so closeScreens can end its lifecycle after the test.
 */
package com.nornedex.comics.mine.account.ui;

import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.service.AccountService;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.Platform;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.ui.CommentActivity;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiTokenAuthenticResponse;
import com.nornedex.comics.mine.account.view.MxEditTextAccount;
import com.nornedex.comics.mine.account.view.MxEditTextPassword;
import com.nornedex.comics.mine.account.view.MxEditTextVerifyCode;
import com.nornedex.comics.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.web.WeiboSdkWebActivity;
import com.tencent.tauth.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.AccountApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static, so phone numbers stay distinct across every test in the same run.
     */
    private static int lastPhone = 10000;
    /**
     * Taken from the factory once per test instance; its isLoggedIn and logout stand for the
     * app-wide login state that the tests check.
     */
    private final AccountService accounts = PlatformLoginFactory.getAccountService();
    private StubServer server;

    /**
     * Controllers of every screen opened through open, kept so closeScreens can tear each one
     * down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void closeScreens() {
        // Each controller is driven in the order its lifecycle requires: pause, then stop, then
        // destroy.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * setup runs the activity through create, start and resume, so the returned screen is ready
     * for clicks; a null intent is passed straight to buildActivity.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String newPhone() {
        // The counter is pre-incremented, so the first call yields "13900010001", an 11-digit
        // number, and no two calls repeat.
        return "139000" + (++lastPhone);
    }

    /** Fills the phone, asks for a code on the screen and types in the code that the phone got. */
    private void enterPhoneAndCode(Activity activity, int phoneId, int codeId, String phone, String scene)
            throws Exception {
        ((MxEditTextAccount) activity.findViewById(phoneId)).setText(phone);
        // The code is read from AccountApi only after the send button turns disabled, once the
        // screen has handled the server's answer to the send request.
        activity.findViewById(R.id.btn_send_verifycode).performClick();
        // the screen has the answer (its toast and countdown come before the next step's)
        waitUntil(() -> !activity.findViewById(R.id.btn_send_verifycode).isEnabled());
        ((MxEditTextVerifyCode) activity.findViewById(codeId)).setText(AccountApi.sentCode(phone, scene));
    }

    /**
     * Fills and submits the registration form. A non-null wrongCode overwrites the code the server
     * sent, which drives the refusal path. The click only starts the request, so callers wait for
     * its outcome themselves.
     */
    private RegistActivity register(String phone, String password, String wrongCode) throws Exception {
        RegistActivity regist = open(RegistActivity.class, null);
        enterPhoneAndCode(regist, R.id.mx_account_regist_phone, R.id.mx_account_regist_verify_code, phone, "register");
        if (wrongCode != null) {
            ((MxEditTextVerifyCode) regist.findViewById(R.id.mx_account_regist_verify_code)).setText(wrongCode);
        }
        ((MxEditTextPassword) regist.findViewById(R.id.mx_account_regist_password)).setText(password);
        regist.findViewById(R.id.mx_account_regist_btn_regist).performClick();
        return regist;
    }

    /**
     * Opens a fresh login screen on every call, so a test can try two passwords on two separate
     * screens and check which one finishes.
     */
    private Activity logIn(String phone, String password) {
        Activity login = open(LoginActivity.class, null);
        ((MxEditTextAccount) login.findViewById(R.id.mx_account_login_mxet_phone)).setText(phone);
        ((MxEditTextPassword) login.findViewById(R.id.mx_account_login_mxet_password)).setText(password);
        login.findViewById(R.id.mx_account_login_btn_login).performClick();
        return login;
    }

    /** The app's token check, a request that SignInterceptor signs with the stored token. */
    private static ApiTokenAuthenticResponse tokenCheck() throws Exception {
        // Built through the app's RetrofitClient, so the request carries whatever token is stored;
        // execute runs synchronously on the test thread.
        return RetrofitClient.getInstance().create(ApiService2.class)
                .authenticateToken(ComicsUrls.getLoginUrl()).execute().body();
    }

    @Test
    public void registerWithACodeLogsInAndEveryRequestCarriesTheTokenUntilLogout() throws Exception {
        // A null wrongCode keeps the code the server sent, so registration succeeds and also logs
        // the user in.
        RegistActivity regist = register(newPhone(), "secret1", null);
        waitUntil(accounts::isLoggedIn);
        // The stored token must be one the server issued, and the uid in the token check must be
        // the user id the server keeps for that token.
        assertTrue(server.tokens.containsKey(TokenStore.getToken()));
        assertTrue(regist.isFinishing());
        ApiTokenAuthenticResponse check = tokenCheck();
        assertEquals(200, check.code);
        assertEquals(server.tokens.get(TokenStore.getToken()), String.valueOf(check.data.uid));

        // Logout clears the token locally, so the same check then goes out without a token and
        // gets 401.
        accounts.logout();
        assertNull(TokenStore.getToken());
        assertFalse(accounts.isLoggedIn());
        assertEquals(401, tokenCheck().code);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        // "1234567" replaces the sent code, so the server refuses it: the toast appears, the
        // screen stays open and nobody is logged in.
        RegistActivity regist = register(newPhone(), "secret1", "1234567");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        assertFalse(accounts.isLoggedIn());
    }

    @Test
    public void logInByPhoneRefusesAWrongPasswordWithTheServersMessage() throws Exception {
        String phone = newPhone();
        // Registering also logs the user in, so logout is needed before the login screen can be
        // tried.
        register(phone, "secret1", null);
        waitUntil(accounts::isLoggedIn);
        accounts.logout();

        // A wrong password brings the server's message as a toast and leaves this screen open; the
        // second screen, given the right password, finishes.
        Activity refused = logIn(phone, "secret2");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(accounts.isLoggedIn());
        assertFalse(refused.isFinishing());

        Activity login = logIn(phone, "secret1");
        waitUntil(accounts::isLoggedIn);
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetThenLogInWithTheNewPassword() throws Exception {
        String phone = newPhone();
        register(phone, "secret1", null);
        waitUntil(accounts::isLoggedIn);
        accounts.logout();

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        // The "reset_password" scene fetches the code sent for the reset, not the one sent at
        // registration.
        enterPhoneAndCode(forget, R.id.mx_account_forget_psw_name, R.id.mx_account_forget_psw_verify_code,
                phone, "reset_password");
        ((MxEditTextPassword) forget.findViewById(R.id.mx_account_forget_psw_password)).setText("secret3");
        forget.findViewById(R.id.mx_account_forget_psw_btn_complete).performClick();
        waitUntil(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // After the reset the old password gets the same refusal toast as any wrong password, and
        // only the new one logs in.
        logIn(phone, "secret1");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(phone, "secret3");
        waitUntil(accounts::isLoggedIn);
    }

    @Test
    public void qqLoginThroughTheSdkEndsLoggedIn() throws Exception {
        AccountActivity account = open(AccountActivity.class, null);
        // The click starts the QQ SDK's authorisation activity for a result instead of logging in
        // at once.
        account.findViewById(R.id.mx_account_home_ll_login_qq).performClick();

        // the SDK's authorisation page answers; its result comes back to the screen
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        // Only create is run on AuthActivity. Its result code and intent are then read from the
        // shadow and delivered back to the account screen, matched by the intent that started it.
        Activity qq = Robolectric.buildActivity(AuthActivity.class, request.intent).create().get();
        Intent result = shadowOf(qq).getResultIntent();
        shadowOf(account).receiveResult(request.intent, shadowOf(qq).getResultCode(), result);

        waitUntil(accounts::isLoggedIn);
        assertTrue(account.isFinishing());
        assertEquals(200, tokenCheck().code);
    }

    @Test
    public void weiboLoginThroughTheFactoryTellsTheCallerAndEndsLoggedIn() throws Exception {
        // A bare Activity is enough as the caller, because this login is driven through the
        // factory and not through an account screen.
        Activity caller = open(Activity.class, null);
        ThirdPartyLogin weibo = PlatformLoginFactory.getPlatformLogin(Platform.WEIBO);
        // A one-element array lets the anonymous subscriber set a flag that the test reads later.
        boolean[] told = {false};
        weibo.login(caller, new VoidSubscriber() {
            @Override protected void onSuccess() { told[0] = true; }
            @Override protected void onFailure(int code, String message) { }
        });

        // the SDK's authorisation page answers; the caller hands its result on
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(WeiboSdkWebActivity.class, request.intent).create().get();
        // The test hands the request code and the page's result straight to the login object, the
        // way a calling screen would pass them on.
        weibo.onActivityResult(request.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        waitUntil(() -> told[0]);
        assertTrue(accounts.isLoggedIn());
        assertEquals(200, tokenCheck().code);
    }

    @Test
    public void wechatLoginReturnsThroughTheEntryActivityAndClosesTheAccountScreen() throws Exception {
        AccountActivity account = open(AccountActivity.class, null);
        account.findViewById(R.id.mx_account_home_ll_login_wechat).performClick();

        // WeChat answers by starting the app's entry activity
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WeChat's answer is recorded as an activity start on the application, not on the account
        // screen, and must target WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();

        waitUntil(accounts::isLoggedIn);
        // Handling the answer must finish both the entry activity and the account screen that
        // began the login.
        assertTrue(entry.isFinishing());
        assertTrue(account.isFinishing());
    }

    @Test
    public void aGatedActionLoggedOutOpensTheAccountScreen() {
        // The test never logs in, so a tap on the comment input must open AccountActivity instead
        // of the input; the screen is given the ballotId extra "1".
        CommentActivity comments = open(CommentActivity.class,
                new Intent().putExtra("ballotId", "1"));
        comments.findViewById(R.id.ballot_comment_tv_input).performClick();

        Intent opened = shadowOf(comments).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), opened.getComponent().getClassName());
    }
}
