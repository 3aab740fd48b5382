/*
 * Drives the login screen against a stub server that is started once for the class. Each test
 * builds the activity, may tick the agreement box, types the credentials and taps login. It then
 * checks the toast, whether the activity finished and with what result, and the signed-in user
 * held by LoginUserManager. The signed-in user lives in the SYWUser singleton for the whole
 * process, so signOut clears it after every test and one test's login cannot carry into the next.
 */
package com.syvolin.wscamera.ui;

import static com.syvolin.stubserver.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.stubserver.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginUserActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // This runs in @BeforeClass, so every test in the class shares one server; a login reply
        // arrives asynchronously, which is why login waits for a toast.
        TestServer.start();
    }

    @After
    public void signOut() {
        // SYWUser.Instance() is shared by all tests, so it is cleared with the application context
        // to make LoginUserManager.isLogin() start false in each test.
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
    }

    /** Fills the form, taps login and waits (bounded) for the screen's answer toast. */
    private LoginUserActivity login(boolean tick, String username, String password) throws InterruptedException {
        // setup() runs create, start and resume, so the views exist and respond to clicks before
        // the form is filled.
        LoginUserActivity activity = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        // The agreement box is ticked first; loginNeedsTickAndBothFields passes false to reach the
        // toast that asks for the tick.
        if (tick) {
            activity.findViewById(R.id.selected_image_button).performClick();
        }
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // Every outcome these tests check ends in a toast, so the first non-null toast text shows
        // the click has been answered. This relies on no toast being left over, which is why
        // loginNeedsTickAndBothFields resets ShadowToast between its two calls.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void rightPasswordSignsInAndReturns() throws Exception {
        LoginUserActivity activity = login(true, "demo", "demo123");
        assertEquals("demo 系统用户成功登录中!", ShadowToast.getTextOfLatestToast());
        // On success the screen finishes itself with RESULT_OK and an intent whose "from" extra is
        // "syw_login".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("syw_login", shadowOf(activity).getResultIntent().getStringExtra("from"));
        SYWUser user = LoginUserManager.getLogingUser();
        assertEquals("demo", user.getUsername());
        // The stub server's demo account has group id 1; MainRepaintVideoActivityTest sets the
        // same id for a normal user.
        assertEquals(1, user.getGroupId());
        assertNotNull(user.getEndTime());
        assertNotNull(user.getRules());
        assertNotNull(user.getWebToken());
        // The user reaches the "login_user" preferences asynchronously, so this polls up to 100
        // times with 20 ms between checks, about 2 seconds, before asserting.
        String saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            saved = activity.getSharedPreferences("login_user", Context.MODE_PRIVATE).getString("syw_user", null);
        }
        // Only the username field is checked in the stored text.
        assertTrue(saved.contains("username:\"demo\""));
    }

    @Test
    public void wrongPasswordShowsFailure() throws Exception {
        LoginUserActivity activity = login(true, "demo", "wrong");
        assertEquals("系统用户登录失败!", ShadowToast.getTextOfLatestToast());
        // A rejected password leaves no user signed in and keeps the screen open.
        assertFalse(LoginUserManager.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginNeedsTickAndBothFields() throws Exception {
        // Without the tick, the agreement toast comes first even though the credentials are valid.
        login(false, "demo", "demo123");
        assertEquals("先勾选同意下面的协议！", ShadowToast.getTextOfLatestToast());
        // The previous toast is cleared so that the next login call waits for the new answer, not
        // the old one.
        ShadowToast.reset();
        login(true, "demo", "");
        assertEquals("请先输入用户名和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUserManager.isLogin());
    }

    @Test
    public void weixinLoginWithoutWeixinSaysNotSupported() {
        // The toast is asserted straight after the click with no wait, so this login path answers
        // within the click itself.
        LoginUserActivity activity = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        activity.findViewById(R.id.selected_image_button).performClick();
        activity.findViewById(R.id.weixinlogin).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("微信版本过低不支持"));
    }

    @Test
    public void agreementButtonsOpenTheirScreensAndBackCancels() {
        LoginUserActivity activity = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        activity.findViewById(R.id.user_secret).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // screen started by the click just before it.
        assertEquals(AboutPrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.user_privacy).performClick();
        assertEquals(UserProtocolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.returnback).performClick();
        assertTrue(activity.isFinishing());
        // Leaving with the back button gives RESULT_CANCELED, unlike the RESULT_OK of a successful
        // login.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
