/*
 * Feeds a horizontal strip with one cell per stored path plus a trailing add cell, and getCount,
 * getItem and getView all split positions at mImgPaths.size(). Each photo cell loads and crops its
 * thumbnail inside getView, so every bind repeats that work. setImgPath only swaps the reference,
 * so the strip redraws only when notifyDataSetChanged is called.
 */
package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.wscamera.ui.R;

import java.util.ArrayList;

/** Thumbnails of the chosen photos, followed by one "add" cell at position size(). */
public class HorizontalListViewAdapter extends BaseAdapter {
    /**
     * extractThumbnail crops to this 120 x 120 pixel square, keeping the centre of the picture.
     */
    private static final int THUMB_SIZE = 120;
    private final Context mContext;
    /**
     * The caller's list is held, not copied, and must not be null because getCount calls size() on
     * it.
     */
    private ArrayList<String> mImgPaths;

    public HorizontalListViewAdapter(Context context, ArrayList<String> paths) {
        mContext = context;
        mImgPaths = paths;
    }

    public void setImgPath(ArrayList<String> paths) {
        mImgPaths = paths;
    }

    @Override
    public int getCount() {
        // For example, two paths give three cells: positions 0 and 1 are photos and 2 is the add
        // cell. An empty list still shows the add cell.
        return mImgPaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path, so it yields null.
        return position < mImgPaths.size() ? mImgPaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.img_list_item);
        View addText = convertView.findViewById(R.id.text_list_item);
        // A recycled view may have been either kind of cell, so each branch resets the text
        // visibility, the bitmap and the background that the other branch sets.
        if (position < mImgPaths.size()) {
            addText.setVisibility(View.GONE);
            image.setBackgroundDrawable(null);
            Bitmap thumb = null;
            try {
                thumb = ThumbnailUtils.extractThumbnail(BitmapUtil.revitionImageSize(mImgPaths.get(position)), THUMB_SIZE, THUMB_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            image.setImageBitmap(thumb);
        } else {
            addText.setVisibility(View.VISIBLE);
            image.setImageBitmap(null);
            image.setBackgroundResource(R.drawable.add_pic_bg);
        }
        return convertView;
    }
}
