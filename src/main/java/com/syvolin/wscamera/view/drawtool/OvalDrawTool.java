/*
 * Lets a drag define the bounding box of an oval, updating the end corner on each move, and draws
 * the oval inside that box with the tool's paint.
 */
package com.syvolin.wscamera.view.drawtool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

public class OvalDrawTool extends EndDrawTool {

    @Override
    public void drawTool(Canvas canvas) {
        // Min and max order the corners so the box is valid whichever way the drag went; dragging
        // from (100,100) to (20,40) gives left 20, top 40, right 100, bottom 100.
        float left = Math.min(startX, endX);
        float top = Math.min(startY, endY);
        float right = Math.max(startX, endX);
        float bottom = Math.max(startY, endY);
        RectF oval = new RectF(left, top, right, bottom);
        canvas.drawOval(oval, paint);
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
