/*
 * Records a drag as a start and end point and draws it as a straight line with a two-stroke
 * arrowhead at the end; drawAL builds the head by rotating the line's direction vector with
 * rotateVec.
 */
package com.syvolin.wscamera.view.drawtool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

public class ArrowDrawTool extends EndDrawTool {
    @Override
    public void drawTool(Canvas canvas) {
        // A zero-length drag draws nothing, which also keeps rotateVec from dividing by a zero
        // vector length.
        if (startX != endX || startY != endY) {
            this.drawAL(canvas, paint, startX, startY, endX, endY);
        }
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
            // On release both points move from touch coordinates into canvas coordinates by
            // subtracting the margins, and the tool is marked done.
            this.startX = startX - canvasMarginLeft;
            this.startY = startY - canvasMarginTop;
            this.endX = x - canvasMarginLeft;
            this.endY = y - canvasMarginTop;
            drawDoneFlag = true;
        }
    }

    /**
     * 画带箭头的直线
     */
    public void drawAL(Canvas canvas, Paint paint, float sx, float sy, float ex, float ey) {
        double H, L;
        // The head grows with strokes wider than 10; thinner strokes get a fixed 20 by 10 head.
        if (paint.getStrokeWidth() > 10) {
            H = 2 * paint.getStrokeWidth();
            L = 1.5 * paint.getStrokeWidth();
        } else {
            H = 20;
            L = 10;
        }

        // Each barb leaves the tip at atan(L/H) from the line and is sqrt(L*L+H*H) long, about
        // 0.46 rad and 22.36 for the fixed head.
        double awrad = Math.atan(L / H);
        double arraow_len = Math.sqrt(L * L + H * H);
        double[] arrXY_1 = rotateVec((ex - sx), (ey - sy), awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec((ex - sx), (ey - sy), -awrad, true, arraow_len);
        // Barbs point back from the tip: a line from (0,0) to (100,0) rotates to vectors near
        // (20,10) and (20,-10), giving barb ends (80,-10) and (80,10).
        double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];

        int iX4 = new Double(x_4).intValue();
        int iY4 = new Double(y_4).intValue();

        int iX3 = new Double(x_3).intValue();
        int iY3 = new Double(y_3).intValue();

        canvas.drawLine(sx, sy, ex, ey, paint); // 画线
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo(iX3, iY3);
        triangle.moveTo(ex, ey);
        triangle.lineTo(iX4, iY4);
        canvas.drawPath(triangle, paint);
    }

    /**
     * Rotates (px, py) by ang radians, then rescales it to newLen.
     */
    public double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {

        double rotated[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            rotated[0] = vx;
            rotated[1] = vy;
        }
        return rotated;
    }
}
