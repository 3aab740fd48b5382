package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for XRecyclerView of com.jcodecraeer:xrecyclerview (no registry serves it): a
 * RecyclerView whose first row is a pull-down header (the arrow), so item positions run one ahead
 * of the adapter's, as its callers expect. Pulled down at the top and let go past the header's
 * height it calls onRefresh; come to rest with the last row shown it calls onLoadMore.
 * The library's indicator styles are not drawn: the header shows the arrow alone.
 */
public class XRecyclerView extends RecyclerView {
    private static final int HEADER_TYPE = Integer.MIN_VALUE;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final ImageView mHeader;
    private LoadingListener mLoadingListener;
    private boolean mRefreshing, mLoadingMore, mNoMore;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new ImageView(context);
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mHeader.setImageResource(resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setIsnomore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
    }

    public void refreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    private int headerHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        if (headerHeight() != Math.max(0, height)) {
            mHeader.getLayoutParams().height = Math.max(0, height);
            mHeader.requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int full = (int) (48 * getResources().getDisplayMetrics().density);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && mLastY >= 0 && !canScrollVertically(-1)) {
                    setHeaderHeight(headerHeight() + (int) (e.getRawY() - mLastY) / 2);
                }
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && headerHeight() >= full && mLoadingListener != null) {
                    mRefreshing = true;
                    setHeaderHeight(full);
                    mLoadingListener.onRefresh();
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        Adapter<?> adapter = getAdapter();
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mLoadingMore || mRefreshing || mNoMore
                || adapter == null || getChildCount() == 0) {
            return;
        }
        if (getChildAdapterPosition(getChildAt(getChildCount() - 1)) == adapter.getItemCount() - 1) {
            mLoadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }

    /** Wraps the adapter behind the header row; the header spans a grid's whole width. */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(final Adapter adapter) {
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? grid.getSpanCount() : 1;
                }
            });
        }
        final Adapter<ViewHolder> wrap = new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position == 0 ? HEADER_TYPE : adapter.getItemViewType(position - 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == HEADER_TYPE ? new ViewHolder(mHeader) {
                } : adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (position > 0) {
                    adapter.onBindViewHolder(holder, position - 1);
                }
            }

            @Override
            public int getItemCount() {
                // The library's own wrapper also adds a loading-more footer row after the items by
                // default, so its count is one higher; this stub adds only the header, and
                // onLoadMore is driven by the last item row instead.
                return adapter.getItemCount() + 1;
            }
        };
        // Any change the adapter announces redraws the whole list.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrap.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                onChanged();
            }
        });
        super.setAdapter(wrap);
    }
}
