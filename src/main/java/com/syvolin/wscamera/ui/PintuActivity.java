package com.syvolin.wscamera.ui;

import com.syvolin.imageedit.activity.MainSwitchActivity;

/** The long-image screen under the name that the more-functions screen starts. */
public class PintuActivity extends MainSwitchActivity {
}
