package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipProtocolActivityTest {
    @Test
    public void opensTheAgreementPageAndBackCloses() {
        VipProtocolActivity activity = Robolectric.buildActivity(VipProtocolActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_info);
        assertEquals("http://app-host.example/app_secret/vip.html", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.returnback).performClick();
        assertTrue(activity.isFinishing());
    }
}
