/*
 * Logs an entry message, runs the superclass onCreate, then shows the activity_ad layout also used
 * by the other ad activities here.
 */
package com.syvolin.wscamera.ad;

import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import android.os.Bundle;

import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.L;

public class AdsMusicActivity extends MyCatchException {
	public void onCreate(Bundle b){
		L.l("============AdsMusicActivity===activity");
		super.onCreate(b);
		setContentView(R.layout.activity_ad);
	}
}
