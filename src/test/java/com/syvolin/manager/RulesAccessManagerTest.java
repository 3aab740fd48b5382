/*
 * Exercises sign-in, the VIP check, rule decoding and the unpaid-order calls against the
 * replacement server, which starts once before the class runs. Sign-in and VIP state live in
 * SYWUser's singleton, so the @After hook clears it after every test; otherwise a VIP set up in
 * one test would still be signed in for the next. The rules string is stored encrypted under the
 * web token, and SecurityUtil must decrypt it with that same token before RulesAccessManager reads
 * it.
 */
package com.syvolin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvolin.goods.GoodsVip;
import com.syvolin.model.SYWUser;
import com.syvolin.stubserver.TestServer;
import com.syvolin.utils.SecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesAccessManagerTest {

    /**
     * Must run before any test, because signInDemo and the order calls reach the server over the
     * network.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void signOut() {
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
    }

    @Test
    public void normalUserFromTheServerIsRefused() {
        SYWUser user = TestServer.signInDemo();
        assertTrue(LoginUserManager.isLogin());
        assertFalse(LoginUserManager.isVIP());
        // The demo user's rules decrypt to a single rule, so the video-watermark check must fail
        // for a normal user.
        String rules = SecurityUtil.decrypt(user.getRules(), user.getWebToken());
        assertEquals("image_watermark", rules);
        assertFalse(RulesAccessManager.hasVipVideoWatermark(rules));
    }

    @Test
    public void vipSetUpByTheTestIsAccepted() {
        // VIP state is built purely on the local singleton, with no sign-in; isVIP is expected to
        // trust this state alone.
        SYWUser.Instance().setWebToken("test-token").setGroupId(9)
                .setRules(SecurityUtil.encrypt("image_watermark,vip_video_watermark", "test-token"));
        assertTrue(LoginUserManager.isVIP());
        SYWUser user = LoginUserManager.getLogingUser();
        assertTrue(RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(user.getRules(), user.getWebToken())));
        // A wrong token yields null rather than garbled text, and the next line shows null is
        // refused, so a mismatched token never grants the rule.
        assertNull(SecurityUtil.decrypt(user.getRules(), "another-token"));
        assertFalse(RulesAccessManager.hasVipVideoWatermark(null));
    }

    @Test
    public void orderStaysUnpaidAndCanBeCancelledOnce() throws Exception {
        SYWUser user = TestServer.signInDemo();
        // The server answers the order post with JSON whose status is 1 and whose order_id is a
        // numeric string.
        JSONObject order = new JSONObject(PostUnpayOrderManager.PostGoodsBySYW(new GoodsVip(1, 1, 1, "VIP", 30, 9, 30), user, "weixin"));
        assertEquals(1, order.getInt("status"));
        int orderId = Integer.parseInt(order.getString("order_id"));
        // Refreshing the user after ordering still reports group 1, so an unpaid order must not
        // upgrade the account.
        assertEquals(1, new JSONObject(LoginUserManager.updateUserInfo("demo", user.getWebToken())).getInt("group_id"));
        // The first cancel succeeds and a second cancel of the same id returns false.
        assertTrue(PostUnpayOrderManager.cancelPayOrder(orderId, user.getWebToken()));
        assertFalse(PostUnpayOrderManager.cancelPayOrder(orderId, user.getWebToken()));
    }
}
