/*
 * Tracks a straight line from touch-down to the latest touch point and draws it with the tool's
 * paint; on release both ends move into canvas coordinates.
 */
package com.syvolin.wscamera.view.drawtool;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class LineDrawTool extends EndDrawTool {
    @Override
    public void drawTool(Canvas canvas) {
        canvas.drawLine(startX, startY, endX , endY, paint);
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
            // With margins 10 and 20, a drag from (50,60) to (150,160) ends as a line from (40,40)
            // to (140,140).
            this.startX = startX - canvasMarginLeft;
            this.startY = startY - canvasMarginTop;
            this.endX = x - canvasMarginLeft;
            this.endY = y - canvasMarginTop;
            drawDoneFlag = true;
        }
    }
}
