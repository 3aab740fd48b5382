/*
 * Runs a banner carousel. onCreateView builds a ViewPager with a row of dots laid over it, and
 * setData later fills both from caller-made views and their ADInfo records. Page changes recolour
 * the dots and, in cycle mode, jump silently from the extra end pages to their twins; a click maps
 * its page back to a banner before calling the listener. A Handler runnable advances one page
 * every mTime while the wheel is on, and is removed in onDestroy. setCycle must come before
 * setData, since setData uses it to pick the first page and the click index.
 */
package com.syvolin.wscamera.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.wscamera.model.ADInfo;

import java.util.List;

/**
 * Banner fragment: a pager over the given pages with a dot for each banner. In cycle mode the pages
 * are [last, banner 0..n-1, first], and reaching either end page jumps to its twin, so the banner
 * wraps; with the wheel on it moves one page every setTime milliseconds.
 */
public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    /**
     * The pager shows this list as it is, so in cycle mode the caller must supply two more views
     * than mInfos: the last banner, then all banners, then the first banner.
     */
    private List<ImageView> mViews;
    private List<ADInfo> mInfos;
    private ImageCycleViewListener mListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * Wheel period in milliseconds, 5000 until setTime changes it.
     */
    private int mTime = 5000;
    private final Handler mHandler = new Handler();

    /**
     * Reposts itself every mTime ms for as long as it stays queued, but moves the pager only while
     * the wheel is on and there are at least two pages.
     */
    private final Runnable mWheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && mViews != null && mViews.size() > 1) {
                // In plain mode the modulo wraps the last page back to 0, so page 4 of 5 goes to
                // 0. In cycle mode the step from the last banner lands on the end page, which
                // onPageSelected turns into page 1.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size());
            }
            mHandler.postDelayed(this, mTime);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code. setData and setIndicatorCenter use them, so both need
        // onCreateView to have run first.
        FrameLayout root = new FrameLayout(getActivity());
        mViewPager = new ViewPager(getActivity());
        // A pager created in code has no id, so it is given a generated one.
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        root.addView(mIndicatorLayout, lp);
        return root;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setWheel(boolean wheel) {
        isWheel = wheel;
        // Any queued step is removed first, so repeated calls never leave two runnables going.
        mHandler.removeCallbacks(mWheelRunnable);
        if (wheel) {
            mHandler.postDelayed(mWheelRunnable, mTime);
        }
    }

    public void setTime(int time) {
        mTime = time;
        // Restarts the wheel so the new period applies from now.
        setWheel(isWheel);
    }

    /**
     * The cast holds because the dot row was added to a FrameLayout with FrameLayout params. The
     * new gravity takes effect after requestLayout.
     */
    public void setIndicatorCenter() {
        ((FrameLayout.LayoutParams) mIndicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mIndicatorLayout.requestLayout();
    }

    public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
        mViews = views;
        mInfos = infos;
        mListener = listener;
        mIndicatorLayout.removeAllViews();
        // There is one dot per banner, not per page, so the two extra pages of cycle mode get
        // none.
        for (int i = 0; i < infos.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Each dot is a 16 px oval; showIndicator sets its colour later.
            shape.setSize(16, 16);
            dot.setImageDrawable(shape);
            dot.setPadding(4, 4, 4, 8);
            mIndicatorLayout.addView(dot);
        }
        for (int i = 0; i < views.size(); i++) {
            final int page = i;
            // Each page keeps its own index. bannerIndex maps it on click, so a twin end page
            // reports the same banner as its original.
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = bannerIndex(page);
                    if (mListener != null) {
                        mListener.onImageClick(mInfos.get(index), index, v);
                    }
                }
            });
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Landing on an end page jumps without animation to its twin, and the dots update
                // in the onPageSelected call that the jump causes. With 3 banners (5 pages), page
                // 0 goes to page 3 and page 4 goes to page 1.
                if (isCycle && position == 0) {
                    mViewPager.setCurrentItem(mViews.size() - 2, false);
                } else if (isCycle && position == mViews.size() - 1) {
                    mViewPager.setCurrentItem(1, false);
                } else {
                    showIndicator(bannerIndex(position));
                }
            }
        });
        // Starts on the first real banner, which is page 1 in cycle mode and 0 otherwise; dot 0 is
        // lit directly.
        mViewPager.setCurrentItem(isCycle ? 1 : 0);
        showIndicator(0);
    }

    /** The banner a pager page shows: in cycle mode page p is banner p - 1, the end pages their twins. */
    private int bannerIndex(int page) {
        if (!isCycle) {
            return page;
        }
        // Shifted modulo the banner count: with 3 banners, page 0 gives 2, page 1 gives 0 and page
        // 4 gives 0.
        return (page - 1 + mInfos.size()) % mInfos.size();
    }

    private void showIndicator(int index) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            // Every child is one of setData's dots, so both casts hold; the chosen dot turns white
            // and the rest grey.
            GradientDrawable dot = (GradientDrawable) ((ImageView) mIndicatorLayout.getChildAt(i)).getDrawable();
            dot.setColor(i == index ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the self-reposting runnable so it stops running once the fragment is destroyed.
        mHandler.removeCallbacks(mWheelRunnable);
        super.onDestroy();
    }
}
