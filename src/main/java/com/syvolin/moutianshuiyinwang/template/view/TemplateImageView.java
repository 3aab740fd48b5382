/*
 * An ImageView subclass that adds nothing beyond the two standard constructors, so it can be
 * created in code or inflated from layouts.
 */
package com.syvolin.moutianshuiyinwang.template.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 继承imageview
 */
public class TemplateImageView extends ImageView {

	public TemplateImageView(Context context) {
		super(context);
	}
	
	public TemplateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
