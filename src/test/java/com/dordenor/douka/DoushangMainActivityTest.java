/*
 * Robolectric tests of the douka list, add and detail screens, run against TestServer. Before each
 * test the server is started and tester's entries file is deleted; after each, the shared SYWUser
 * is cleared, so neither a sign-in nor an entry carries over. signInTester signs in through
 * LoginUserManager, and fill opens the add screen, types ten fields and taps save. One test
 * follows a new entry into the list and the detail screen; the others check the refusals when
 * signed out or when the city is blank.
 */
package com.dordenor.douka;

import static com.syvolin.stubserver.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.stubserver.TestServer;
import com.syvolin.utils.SecurityUtil;

import net.sourceforge.simcpux.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DoushangMainActivityTest {
    /** Where the replacement server keeps the entries of the user "tester". */
    private static final File TESTER_ENTRIES = new File("stubs/server-data/douka/tester.json");

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The list test expects exactly its own one row, and the last test expects this file never
        // to appear, so leftover entries must go.
        TESTER_ENTRIES.delete();
    }

    @After
    public void signOut() {
        // Without this, a test that expects to be signed out would see the previous test's
        // sign-in.
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
    }

    private static void signInTester() {
        assertTrue(LoginUserManager.sywLogin(SYWUser.Instance().setUserName("tester")
                .setPassword(SecurityUtil.encrypt("tester456", MD5.getMessageDigest("tester".getBytes())))));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DoukaUserAddActivity fill(Intent intent, String city) {
        DoukaUserAddActivity add = Robolectric.buildActivity(DoukaUserAddActivity.class, intent).setup().get();
        // ids and values pair up by index, so both arrays must keep the same order and length. The
        // last value is a cover address on TestServer, which the detail screen later loads.
        int[] ids = {R.id.add_nickname, R.id.add_call_name, R.id.add_city, R.id.add_source, R.id.add_zone, R.id.add_skill,
                R.id.add_want_get, R.id.add_phone, R.id.add_weixin, R.id.add_head_img_url};
        String[] values = {"小明", "明哥", city, "抖音", "美食", "拍摄", "合作", "13800000000", "xiaoming",
                System.getProperty("wscamera.server") + "/videos/cover2.png"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) add.findViewById(ids[i])).setText(values[i]);
        }
        // Save is tapped whether or not anyone is signed in; callers read the toast to learn the
        // outcome.
        add.findViewById(R.id.save_douka).performClick();
        return add;
    }

    @Test
    public void addedEntryIsListedAndItsDetailShowsIt() throws Exception {
        signInTester();
        DoushangMainActivity main = Robolectric.buildActivity(DoushangMainActivity.class).setup().get();
        main.findViewById(R.id.add_douka).performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DoukaUserAddActivity.class.getName(), addIntent.getComponent().getClassName());
        DoukaUserAddActivity add = fill(addIntent, "杭州");
        // Saving goes over the network, so the test waits for the add screen to finish itself
        // before it reads the toast.
        waitFor(add::isFinishing);
        assertEquals("已保存!", ShadowToast.getTextOfLatestToast());

        // A fresh main screen loads the list from the server again, this time with the new entry.
        DoushangMainActivity reopened = Robolectric.buildActivity(DoushangMainActivity.class).setup().get();
        XRecyclerView list = reopened.findViewById(R.id.user_list);
        // Two children are the list's header and the single entry, so child 1 is that entry's row.
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("小明", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals("明哥", ((TextView) row.findViewById(R.id.call_name)).getText().toString());
        assertEquals("杭州", ((TextView) row.findViewById(R.id.city)).getText().toString());
        assertEquals("抖音", ((TextView) row.findViewById(R.id.source)).getText().toString());

        row.performClick();
        Intent detailIntent = shadowOf(reopened).getNextStartedActivity();
        DoukaUserDetailActivity detail = Robolectric.buildActivity(DoukaUserDetailActivity.class, detailIntent).setup().get();
        assertEquals("小明", text(detail, R.id.user_nickname));
        assertEquals("明哥", text(detail, R.id.call_name));
        assertEquals("美食", text(detail, R.id.user_zone));
        assertEquals("杭州", text(detail, R.id.user_city));
        assertEquals("抖音", text(detail, R.id.user_source));
        assertEquals("拍摄", text(detail, R.id.user_skill));
        assertEquals("合作", text(detail, R.id.user_want_get));
        assertEquals("电话：13800000000\n微信:xiaoming", text(detail, R.id.user_link));
        // The head image loads asynchronously from the address typed in fill, so the test polls
        // until a bitmap is set.
        waitFor(() -> ((ImageView) detail.findViewById(R.id.user_img)).getDrawable() instanceof BitmapDrawable);
        detail.findViewById(R.id.back_doushang_button).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void signedOutTheListSaysSignInAndStaysEmpty() {
        DoushangMainActivity main = Robolectric.buildActivity(DoushangMainActivity.class).setup().get();
        assertEquals("请先登录，才能查询数据!", ShadowToast.getTextOfLatestToast());
        // Signed out, the list is never given an adapter, so it shows no rows.
        assertNull(((XRecyclerView) main.findViewById(R.id.user_list)).getAdapter());
        main.findViewById(R.id.return_douka).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void addingNeedsSignInAndTheListedFields() {
        DoukaUserAddActivity add = fill(new Intent(), "杭州");
        assertEquals("请先登录，才能添加数据!", ShadowToast.getTextOfLatestToast());
        signInTester();
        // A city of one space counts as empty; the screen stays open and the server never writes
        // tester's file.
        add = fill(new Intent(), " ");
        assertEquals("请填写城市", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertFalse(TESTER_ENTRIES.exists());
    }
}
