/*
 * Lets a drag define two opposite corners of a rectangle and draws it with the tool's paint,
 * outlined or filled by the paint's style; on release the corners move into canvas coordinates.
 */
package com.syvolin.wscamera.view.drawtool;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class RectDrawTool extends EndDrawTool {



    @Override
    public void drawTool(Canvas canvas) {
        // Ordering the corners keeps left at most right and top at most bottom, so a drag up or to
        // the left draws the same rectangle as the reverse drag.
        float left = Math.min(startX, endX);
        float top = Math.min(startY, endY);
        float right = Math.max(startX, endX);
        float bottom = Math.max(startY, endY);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void setDrawPoint(float x, float y, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startX = x;
            this.startY = y;
            this.endX = this.startX;
            this.endY = this.startY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.endX = x;
            this.endY = y;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.startX = startX - canvasMarginLeft;
            this.startY = startY - canvasMarginTop;
            this.endX = x - canvasMarginLeft;
            this.endY = y - canvasMarginTop;
            drawDoneFlag = true;
        }
    }

}
