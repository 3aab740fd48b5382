package com.syvolin.moutianshuiyinwang.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The camera screen's thumbnail of the last picture; it darkens while pressed. */
public class FilterImageView extends ImageView {
    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(Color.argb(96, 0, 0, 0));
        } else {
            clearColorFilter();
        }
    }
}
