/*
 * Opens the VIP agreement screen, checks that its WebView loaded the server's vip.html page and
 * that the stub server answers that URL with status 200, then checks that the back button finishes
 * the screen.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syvolin.stubserver.TestServer;
import com.syvolin.utils.MyConstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class VipProtocolActivityTest {
    @Test
    public void opensTheAgreementPageOfTheServerAndBackCloses() throws Exception {
        TestServer.start();
        VipProtocolActivity activity = Robolectric.buildActivity(VipProtocolActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_info);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(MyConstance.SERVER + "/app_secret/vip.html", url);
        // Checks that the page the WebView was sent to really exists on the stub server.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        activity.findViewById(R.id.returnback).performClick();
        assertTrue(activity.isFinishing());
    }
}
