/*
 * Checks AboutMeActivity's navigation targets, its refresh of the user and VIP labels on resume,
 * sign-out, and the write-permission path. User state is set directly on SYWUser's singleton and
 * picked up by pausing and resuming the controller, so no server is involved. The permission test
 * answers the request by hand and reads the shared denial counter from PermissionUtils.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.wscamera.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {
    private static String text(AboutMeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensSignInVipSettingsAndTheTexts() {
        AboutMeActivity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("未登录", text(activity, R.id.about_me_name));
        // ids and screens are parallel arrays: entry i of one must match entry i of the other.
        // Each click's started intent is read right after the click.
        int[] ids = {R.id.about_me_login, R.id.about_me_buy_vip, R.id.about_me_setting, R.id.about_me_privacy, R.id.about_me_protocol};
        Class<?>[] screens = {LoginUserActivity.class, BuyVipActivity.class, SettingActivity.class,
                AboutPrivacyActivity.class, UserProtocolActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void showsTheUserOnReturnAndSignsOut() {
        ActivityController<AboutMeActivity> controller = Robolectric.buildActivity(AboutMeActivity.class).setup();
        AboutMeActivity activity = controller.get();
        // A signed-in normal user, then a VIP: both set up here, in the test alone.
        SYWUser.Instance().setUserName("demo").setGroupId(1).setWebToken("token");
        // Pausing and resuming makes the activity reread the singleton; labels filled only in
        // onCreate would fail this check.
        controller.pause().resume();
        assertEquals("demo", text(activity, R.id.about_me_name));
        assertEquals("(普通用户)成为VIP可享受特权", text(activity, R.id.about_me_vip));
        SYWUser.Instance().setGroupId(LoginUserManager.VIP_GROUP_ID).setEndTime(0);
        controller.pause().resume();
        // The expected label embeds getEndTime's own output, so the test does not fix a date
        // format.
        assertEquals("欢迎您尊贵的VIP会员（至" + SYWUser.Instance().getEndTime() + ")", text(activity, R.id.about_me_vip));

        // Sign-out must clear the login state and reset the screen to the signed-out label with
        // the sign-in entry visible again.
        activity.findViewById(R.id.about_me_logout).performClick();
        assertFalse(LoginUserManager.isLogin());
        assertEquals("未登录", text(activity, R.id.about_me_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_me_login).getVisibility());
    }

    @Test
    public void aRefusedGrantIsCountedAsTheHomeCountsIt() {
        AboutMeActivity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        activity.findViewById(R.id.about_me_write).performClick();
        // The permissions actually requested are reused so the answer matches the request; the two
        // denials assume two permissions were asked.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // One refused request adds one to the counter, even though two permissions were denied.
        assertEquals(1, PermissionUtils.getWritePermissionFailCount(activity));

        // Once the permissions are granted, the same tap shows the granted toast instead of asking
        // again.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.findViewById(R.id.about_me_write).performClick();
        assertEquals("已授权", ShadowToast.getTextOfLatestToast());
    }
}
