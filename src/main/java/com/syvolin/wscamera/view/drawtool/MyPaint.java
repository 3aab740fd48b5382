/*
 * A Paint subclass that implements Cloneable and exposes clone publicly.
 */
package com.syvolin.wscamera.view.drawtool;

import android.graphics.Paint;

public class MyPaint extends Paint implements Cloneable{
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
