/*
 * Pages through pictures named by a list of strings, building one fitted ImageView per page.
 * Strings starting with http are passed to ImageLoader, and any other string is read as a file
 * path and decoded at preview size. The adapter is an inner class, so each instance belongs to a
 * pager.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.wscamera.data.ImageLoader;

import java.util.ArrayList;

/** A ViewPager showing pictures by file path or web address, one page each. */
public class ShowPicturePager extends ViewPager {
    public ShowPicturePager(Context context) {
        super(context);
    }

    public ShowPicturePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public class ViewPagerAdapter extends PagerAdapter {
        private final Context mContext;
        private final ArrayList<String> mPaths;

        public ViewPagerAdapter(Context context, ArrayList<String> paths) {
            mContext = context;
            mPaths = paths;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages rather than failing.
            return mPaths == null ? 0 : mPaths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the page view itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = mPaths.get(position);
            try {
                if (path.startsWith("http")) {
                    // Loading goes through the shared ImageLoader instance, which fills the view
                    // itself.
                    ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(path, imageView);
                } else {
                    // The file is sampled down so its longest side stays near 1280 px; an
                    // unreadable file throws and ends up in the catch below.
                    imageView.setImageBitmap(BitmapUtil.revitionImageSize(path));
                }
            } catch (Exception e) {
                // A page whose picture fails stays in the pager as an empty ImageView, so page
                // positions never shift.
                e.printStackTrace();
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping old
            // views.
            return POSITION_NONE;
        }
    }
}
