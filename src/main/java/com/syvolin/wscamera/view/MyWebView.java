package com.syvolin.wscamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of an image-search grid cell, which shows the hit's thumbnail address. */
public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
