/*
 * Lays out adapter rows left to right and scrolls them by rebuilding the visible children on every
 * layout pass. Drags and flings change mScrollX and request a layout. onLayout then recycles every
 * child, walks from the first visible position, and adds only the rows that overlap the window. It
 * records each row's width so it can step back leftwards later. Touches go to the gesture detector
 * first, and to the children too until a drag starts. A running fling keeps going by posting a new
 * layout request after each pass.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list whose rows stand side by side and scroll horizontally (drag and fling). Only the rows in
 * sight are views; their views are reused. A tap or long press on a row that no child takes goes
 * to the item click / long click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Views taken off screen; they are offered to the adapter as convert views during the next
     * pass and dropped at its end.
     */
    private final ArrayList<View> mRecycled = new ArrayList<View>();
    /**
     * Measured width of each position seen so far, used to walk leftwards; a position never
     * measured reads as 0.
     */
    private final SparseIntArray mWidths = new SparseIntArray();
    /**
     * Scroll offset in content pixels; 0 puts the first row at the left edge.
     */
    private int mScrollX;
    /**
     * Largest allowed mScrollX. It stays Integer.MAX_VALUE until a pass reaches the last position,
     * because the total width is unknown before then.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Position of the leftmost laid-out row; mFirstLeft is its left edge in content pixels.
     */
    private int mFirstPosition;
    private int mFirstLeft;
    private boolean mScrolling;
    /**
     * Whether a child handled the ACTION_DOWN; taps and long presses reach the item listeners only
     * when no child did.
     */
    private boolean mChildTookDown;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mScrolling = true;
                mScrollX += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The fling is bounded to 0..mMaxX. The velocity is negated because a leftward
                // swipe must raise mScrollX.
                mScroller.fling(mScrollX, 0, (int) -vx, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = childIndexAt(e);
                if (index >= 0 && !mChildTookDown) {
                    // The adapter position is the index among visible children plus
                    // mFirstPosition.
                    performItemClick(getChildAt(index), mFirstPosition + index, mAdapter.getItemId(mFirstPosition + index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e);
                if (index >= 0 && !mChildTookDown && getOnItemLongClickListener() != null) {
                    int position = mFirstPosition + index;
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(index), position, mAdapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        mRecycled.clear();
        mWidths.clear();
        // A new adapter starts scrolled to the beginning, with no remembered widths.
        mScrollX = mFirstPosition = mFirstLeft = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event, DOWN included, before the children do.
        boolean handled = mGesture.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScrolling = false;
            // Returning true on DOWN keeps the rest of the gesture coming here even when no child
            // wants it.
            mChildTookDown = super.dispatchTouchEvent(ev);
            return true;
        }
        if (mScrolling && mChildTookDown) {
            // The drag belongs to the list now: the child that had the touch is told to let go.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            mChildTookDown = false;
        }
        // During a drag the children get nothing. Otherwise they get the event, and it counts as
        // handled if either they or the detector used it.
        return mScrolling ? handled : super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the height is not exact, the list takes row 0's measured height plus padding. That
        // measured view is kept for reuse in the next pass.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0, heightMeasureSpec);
            mRecycled.add(child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        // The first pass is needed to learn mMaxX. If the offset then lies outside 0..mMaxX, it is
        // clamped, the fling is stopped, and the children are laid out again.
        layoutChildren(bottom - top);
        if (mScrollX > mMaxX || mScrollX < 0) {
            mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
            mScroller.forceFinished(true);
            layoutChildren(bottom - top);
        }
        if (!mScroller.isFinished()) {
            // Posting the request runs each further fling step in a later layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void layoutChildren(int height) {
        // Every child goes to the recycle list first, so each pass rebuilds the whole visible row
        // from the adapter.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter.getCount();
        // If the data shrank below the first position, the pass restarts from position 0 at offset
        // 0.
        if (mFirstPosition >= count) {
            mFirstPosition = mFirstLeft = 0;
        }
        // Scrolling left steps back through stored widths until the first row starts at or before
        // the offset. Example: mFirstLeft 300, mScrollX 250 and a previous width of 120 give one
        // position less and mFirstLeft 180.
        while (mFirstPosition > 0 && mFirstLeft > mScrollX) {
            mFirstPosition--;
            mFirstLeft -= mWidths.get(mFirstPosition);
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        int x = mFirstLeft;
        mMaxX = Integer.MAX_VALUE;
        // Rows are added until the next one would start at or past the window's right edge,
        // mScrollX plus the view width.
        for (int position = mFirstPosition; position < count && x < mScrollX + getWidth(); position++) {
            View child = obtainView(position, heightSpec);
            int width = child.getMeasuredWidth();
            mWidths.put(position, width);
            // A row ending at or before the offset is off screen to the left. It becomes the new
            // first position and its view goes straight back for reuse. The last row is added even
            // then.
            if (x + width <= mScrollX && position < count - 1) {
                mFirstPosition = position + 1;
                mFirstLeft = x + width;
                mRecycled.add(child);
            } else {
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                // Screen x is content x minus mScrollX; example: a row at content x 600 with
                // mScrollX 450 is placed at 150.
                child.layout(x - mScrollX, getPaddingTop(), x - mScrollX + width, getPaddingTop() + child.getMeasuredHeight());
            }
            x += width;
            if (position == count - 1) {
                // Total content width minus view width, or 0 when everything fits; example: rows
                // totalling 1000 in a 360-wide view give 640.
                mMaxX = Math.max(0, x - getWidth());
            }
        }
        mRecycled.clear();
        invalidate();
    }

    private View obtainView(int position, int heightSpec) {
        // Convert views are offered only when the adapter has a single view type, so a row never
        // receives a view of another type.
        View convert = mRecycled.isEmpty() || mAdapter.getViewTypeCount() != 1 ? null : mRecycled.remove(0);
        View child = mAdapter.getView(position, convert, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        // The width is measured unconstrained, so each row takes its own width; the height follows
        // the row's params within the exact height spec.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(heightSpec, 0, params.height));
        return child;
    }

    private int childIndexAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only x is checked, so a touch at any height within a row's horizontal span counts
            // for that row.
            if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                return i;
            }
        }
        return -1;
    }
}
