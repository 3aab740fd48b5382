/*
 * Builds each cell in code as a centred TextView with the icon above the title. Titles and icons
 * are paired by index, so the icons array must be at least as long as the titles array.
 */
package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The share ways of the share dialog: each cell an icon above its title (titles and icons by position). */
public class ShareGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mTitles;
    private final int[] mIcons;

    public ShareGridViewAdapter(Context context, String[] titles, int[] icons) {
        mContext = context;
        mTitles = titles;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        // The count comes from the titles alone.
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is cast back to TextView, which works because this adapter only hands the
        // grid TextViews.
        TextView cell = convertView == null ? new TextView(mContext) : (TextView) convertView;
        cell.setGravity(Gravity.CENTER);
        cell.setText(mTitles[position]);
        // Zero for the left, right and bottom slots means no drawable there.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, mIcons[position], 0, 0);
        return cell;
    }
}
