package com.syvolin.wscamera.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Displays a bitmap or a drawable resource in an ImageView.
 */
public interface BitmapDisplayer {
	/**
	 * Displays bitmap in the given ImageView.
	 * 
	 * @param bitmap
	 *            Bitmap to display
	 * @param imageView
	 *            ImageView which should display the image
	 */
	void display(Bitmap bitmap, ImageView imageView);

	void display(int resId, ImageView imageView);
}
