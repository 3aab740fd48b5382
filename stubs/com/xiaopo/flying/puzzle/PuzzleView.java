package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the PuzzleView of the puzzle library com.xiaopo.flying.puzzle (served by no
 * registry): lays its pieces out in a plain grid, each cropped to fill its cell; a touched piece is
 * framed until clearHandling().
 */
public class PuzzleView extends View {
    private static final int GAP = 4;
    private final List<Bitmap> mPieces = new ArrayList<Bitmap>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mHandling = -1;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPiece(Bitmap piece) {
        mPieces.add(piece);
        invalidate();
    }

    public void clearPieces() {
        mPieces.clear();
        mHandling = -1;
        invalidate();
    }

    /** Drops the frame of the touched piece. */
    public void clearHandling() {
        mHandling = -1;
        invalidate();
    }

    private Rect cell(int i) {
        int columns = (int) Math.ceil(Math.sqrt(mPieces.size()));
        int rows = (mPieces.size() + columns - 1) / columns;
        int w = getWidth() / columns, h = getHeight() / rows;
        int x = i % columns * w, y = i / columns * h;
        return new Rect(x + GAP, y + GAP, x + w - GAP, y + h - GAP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < mPieces.size(); i++) {
            Bitmap piece = mPieces.get(i);
            Rect cell = cell(i);
            // the middle of the piece with the cell's proportions
            float scale = Math.min((float) piece.getWidth() / cell.width(), (float) piece.getHeight() / cell.height());
            int sw = (int) (cell.width() * scale), sh = (int) (cell.height() * scale);
            int sx = (piece.getWidth() - sw) / 2, sy = (piece.getHeight() - sh) / 2;
            canvas.drawBitmap(piece, new Rect(sx, sy, sx + sw, sy + sh), cell, mPaint);
        }
        if (mHandling >= 0) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(GAP);
            frame.setColor(Color.YELLOW);
            canvas.drawRect(cell(mHandling), frame);
        }
    }

    /**
     * Only a touch-down is handled here: it frames the piece whose cell holds the point, or none
     * when the point falls in a gap. The library's PuzzleView also drags, zooms and swaps pieces
     * and moves its lines as the finger moves.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHandling = -1;
            for (int i = 0; i < mPieces.size(); i++) {
                if (cell(i).contains((int) event.getX(), (int) event.getY())) {
                    mHandling = i;
                }
            }
            invalidate();
        }
        return true;
    }
}
