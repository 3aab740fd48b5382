/*
 * Runs BuyVipActivity against the replacement server. The screen fetches the goods list off the
 * main thread and adds one button per item to goods_layout. waitFor polls up to 200 times at 50 ms
 * each, idling the main looper between polls so the posted UI updates run. If no button appears
 * within that bound, its assertion fails.
 */
package com.syvolin.wscamera.ui;

import static com.syvolin.stubserver.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.LinearLayout;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.stubserver.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {

    /**
     * The server must be up before any activity starts fetching goods.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Opens the screen and waits (bounded) until the goods buttons are shown. */
    private BuyVipActivity openWithGoods() throws InterruptedException {
        BuyVipActivity activity = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        LinearLayout goods = activity.findViewById(R.id.goods_layout);
        waitFor(() -> goods.getChildCount() > 0);
        return activity;
    }

    @Test
    public void showsOneButtonPerServerGoods() throws Exception {
        LinearLayout goods = openWithGoods().findViewById(R.id.goods_layout);
        // The server's goods list has three items, and each label joins name, months and price.
        assertEquals(3, goods.getChildCount());
        assertEquals("VIP会员 1个月 30元", ((Button) goods.getChildAt(0)).getText().toString());
        assertEquals("VIP会员 12个月 258元", ((Button) goods.getChildAt(2)).getText().toString());
    }

    @Test
    public void goodsTapNeedsTheTickAndEndsUnpaidWithoutWeixin() throws Exception {
        BuyVipActivity activity = openWithGoods();
        LinearLayout goods = activity.findViewById(R.id.goods_layout);
        // Before the agreement is ticked, a goods tap only shows the reminder toast.
        goods.getChildAt(0).performClick();
        assertEquals("先阅读勾选同意VIP协议！", ShadowToast.getTextOfLatestToast());
        // Ticking the agreement lets the next tap go on to payment, which fails under the test
        // runtime with the WeChat toast, so the order stays unpaid and the user is not made VIP.
        activity.findViewById(R.id.selected_vip_button).performClick();
        goods.getChildAt(0).performClick();
        assertEquals("微信版本太低,不支持支付。", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUserManager.isVIP());
        activity.findViewById(R.id.vip_privacy).performClick();
        assertEquals(VipProtocolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
