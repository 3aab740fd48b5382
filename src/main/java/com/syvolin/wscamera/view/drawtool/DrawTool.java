package com.syvolin.wscamera.view.drawtool;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base of every doodle tool. Subclasses record start and end points while dragging and subtract
 * the canvas margins when the stroke ends.
 */
public abstract class DrawTool implements Cloneable {

    /**
     * 画笔起点坐标
     */
    public float startX;

    /**
     * 画笔起点y坐标
     */
    public float startY;

    /**
     * 画笔结束点x坐标
     */
    public float endX;

    /**
     * 画笔结束点y坐标
     */
    public float endY;


    /**
     * 画笔颜色、样式
     */
    public MyPaint paint;

    /**
     * 绘制layout左边距离
     */
    public float canvasMarginLeft = 0f;


    /**
     * 绘制边距离竖直方向
     */
    public float canvasMarginTop = 0f;


    /**
     * 层级顺序
     */
    public int layerIndex = -1;

    /**
     * 绘图方法
     *
     * @param canvas
     */
    abstract public void drawTool(Canvas canvas);


    /**
     * 绘制过程记录的点
     *
     * @param x
     * @param y
     * @param event
     */
    abstract public void setDrawPoint(float x, float y, MotionEvent event);

    public DrawTool() {
        this.paint = new MyPaint();
    }

    /**
     * Object.clone copies fields shallowly; the copy then gets its own MyPaint with the same
     * settings, so changing one paint leaves the other. A pen's Path stays shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DrawTool copy = (DrawTool) super.clone();
        copy.paint = new MyPaint();
        copy.paint.set(paint);
        return copy;
    }

}
