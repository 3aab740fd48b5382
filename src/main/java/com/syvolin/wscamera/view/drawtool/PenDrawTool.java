/*
 * Records a freehand stroke as a Path: touch-down starts a new path, each move adds a line
 * segment, and release shifts the whole path by the canvas margins into canvas coordinates before
 * marking the tool done.
 */
package com.syvolin.wscamera.view.drawtool;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.MotionEvent;

public class PenDrawTool extends EndDrawTool {

    private Path path;

    public PenDrawTool() {
        path = new Path();
    }

    @Override
    public void drawTool(Canvas canvas) {
        canvas.drawPath(getPath(), paint);
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public void setDrawPoint(float x, float y, MotionEvent event) {
        // A fresh Path on each touch-down means a new gesture replaces the earlier stroke rather
        // than adding to it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //开始一个path对象
            path = new Path();
            startX = x;
            startY = y;
            endX = x;
            endY = y;

            //path移动到当前坐标
            path.moveTo(startX, startY);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            endX = x;
            endY = y;
            path.lineTo(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Matrix matrix = new Matrix();
            // Only the path is translated on release; startX, startY, endX and endY stay in touch
            // coordinates.
            matrix.postTranslate(-canvasMarginLeft, -canvasMarginTop);
            Path pathNew = new Path();
            path.transform(matrix, pathNew);
            path = pathNew;
            drawDoneFlag = true;
        }
    }
}
