package com.syvolin.moutianshuiyinwang.ui.view;

import android.graphics.Matrix;

/** Where a watermark sits on a picture: the matrix that maps the watermark bitmap onto it. */
public class WaterMarkPosition {
    public Matrix matrix = new Matrix();
}
