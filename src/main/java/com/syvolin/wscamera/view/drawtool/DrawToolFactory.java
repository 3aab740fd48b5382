/*
 * Builds a drawing tool for a numeric style code and sets up its paint from saved drawing
 * settings. Each known style picks a tool class and a stroke or fill style, then setDrawToolPaint
 * applies the color, pen size and alpha read from KuaiquConfig through the given context.
 */
package com.syvolin.wscamera.view.drawtool;

import android.content.Context;
import android.graphics.Paint;

import com.syvolin.wscamera.utils.KuaiquConfig;

public class DrawToolFactory {
	
	
	/**
	 * 钢笔
	 */
	public static final int PEN_STYLE = 0;
	/**
	 * 直线
	 */
	public static final int LINE_STYLE = 1;
	/**
	 * 箭头
	 */
	public static final int ARROW_STYLE = 2;
	
	/**
	 * 圆
	 */
	public static final int OVAL_STYLE = 3;
	
	/**
	 * 有填充色的圆
	 */
	public static final int OVAL_FILL_SYTLE = 4;
	
	/**
	 * 矩形
	 */
	public static final int RECT_STYLE = 5;
	
	/**
	 * 带有填充色的矩形
	 */
	public static final int RECT_FILL_STYLE = 6;

	/**
	 * 去水印的矩形框
	 */
	public static final int REPAINT_VIDEO_STYLE = 7;
	
	/**
     * 建造工厂类的实例
     * @param context
     * @param style 涂鸦工具的style
     * @return
     */
    public static DrawTool createDrawTool(Context context, int style){
    	DrawTool drawTool;
    	// Every style from 0 to 7 reads the same three settings; only the tool class and the
    	// Paint.Style differ.
    	switch (style) {
		case PEN_STYLE :
			drawTool = new PenDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case LINE_STYLE:
			drawTool = new LineDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case ARROW_STYLE :
			drawTool = new ArrowDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case OVAL_STYLE :
			drawTool = new OvalDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case OVAL_FILL_SYTLE :
			drawTool = new OvalDrawTool();
			// FILL makes drawOval fill the oval rather than outline it; RECT_FILL_STYLE below does
			// the same for drawRect.
			drawTool.paint.setStyle(Paint.Style.FILL);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case RECT_STYLE :
		// REPAINT_VIDEO_STYLE falls through, so it yields exactly the same outlined rectangle tool
		// and paint as RECT_STYLE.
		case REPAINT_VIDEO_STYLE :
			drawTool = new RectDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case RECT_FILL_STYLE :
			drawTool = new RectDrawTool();
			drawTool.paint.setStyle(Paint.Style.FILL);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context),
					KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		// Any other code still returns a pen, but setDrawToolPaint is not called, so its paint
		// keeps the defaults of a new MyPaint.
		default:
			drawTool = new PenDrawTool();
			break;
		}
    	return drawTool;
    }
    
    /**
     * 给画笔对象设置样式
     * @param color 
     * @param penSize
     * @param alpha
     */
    private static void setDrawToolPaint(DrawTool drawTool, int color, int penSize, int alpha){
    	drawTool.paint.setAntiAlias(true); //抗锯齿
    	// Color goes before alpha because setColor also sets the alpha channel from the color
    	// value, and setAlpha then replaces it with the configured alpha.
    	drawTool.paint.setColor(color);
    	drawTool.paint.setAlpha(alpha);
    	drawTool.paint.setStrokeWidth(penSize);
    	// Round joins and caps give pen strokes, line ends and arrow barbs rounded corners and
    	// tips.
    	drawTool.paint.setStrokeJoin(Paint.Join.ROUND);
    	drawTool.paint.setStrokeCap(Paint.Cap.ROUND);
    }
}
