/*
 * An image view that keeps the width it is given and sets its height from the image's proportions,
 * falling back to normal measuring when no drawable is set.
 */
package com.syvolin.wscamera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ResizableImageView extends AppCompatImageView{

	public ResizableImageView(Context context) {
		super(context);
	}
	
	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Takes the given width and derives the height from the drawable's aspect ratio
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		Drawable d = getDrawable();
		if(d!=null){  
			int width = View.MeasureSpec.getSize(widthMeasureSpec);  
			// The height is the width scaled by the drawable's height-to-width ratio and rounded
			// up: a width of 300 with a 400x200 drawable gives ceil(300*200/400) = 150.
			int height = (int)Math.ceil((float)width*(float)d.getIntrinsicHeight()/(float)d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		}
		else{
			// Without a drawable there is no ratio to apply, so the standard measuring rules
			// decide the size.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	} 
}
