/*
 * Shows a full-screen pager over the picture paths passed in by the caller, with a counter that
 * follows the current page. A missing bundle or list becomes an empty list, so the pager has no
 * pages and the counter reads 0/0. Each page's image is decoded when the pager creates the page,
 * and its view is dropped when the pager removes it.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * Shows the pictures whose paths come in the bundle "VALUE" under "SELECT_LIST", one a page, with
 * "n/total" above; a file that is no picture (a video) shows the video mark.
 */
public class PicturesPreviewActivity extends Activity {
    private ArrayList<String> mPaths;
    private TextView mNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_preview);
        Bundle bundle = getIntent().getBundleExtra("VALUE");
        mPaths = bundle == null ? null : bundle.getStringArrayList("SELECT_LIST");
        if (mPaths == null) {
            mPaths = new ArrayList<String>();
        }
        mNumText = (TextView) findViewById(R.id.preview_num);
        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so a view matches only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PicturesPreviewActivity.this);
                // Pages are decoded one at a time as the pager asks for them, with 1600 passed to
                // BitmapUtil.decodeSampled. A null result, such as for a video path, falls back to
                // video_no.
                Bitmap bitmap = BitmapUtil.decodeSampled(mPaths.get(position), 1600);
                image.setImageBitmap(bitmap);
                if (bitmap == null) {
                    image.setImageResource(R.drawable.video_no);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNum(position);
            }
        });
        // The listener fires only on a change of page, so the first page's count is set here, for
        // example "1/5" for five paths.
        showNum(0);
    }

    private void showNum(int position) {
        // position starts at 0, so the third of five pages shows 3/5.
        mNumText.setText(mPaths.isEmpty() ? "0/0" : (position + 1) + "/" + mPaths.size());
    }
}
