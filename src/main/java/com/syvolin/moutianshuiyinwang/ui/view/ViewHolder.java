/*
 * Keeps an inflated list row together with the child views found in it, so an adapter can reuse
 * rows. A new row is inflated only when no view is offered for recycling; otherwise the holder
 * stored in the view's tag is returned, so getView's cache of child lookups carries over across
 * reuses.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;

/** Holds a list row's view and the child views looked up in it. */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag ties the holder to its row; get relies on it for recycled views.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Only views created by this class can be passed in, since the tag is cast to a
        // ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // Each id is searched once and cached; an id that is not found caches null and is
            // searched again next time.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /** Shows the picture file at path, scaled down for a grid cell; keeps the current image if it cannot be read. */
    public ViewHolder setImageByUrl(int viewId, String path) {
        // Samples by powers of two while the longest side stays at least 256: a 4000 px side gives
        // sample 8 and about 500 px.
        Bitmap bitmap = BitmapUtil.decodeSampled(path, 256);
        if (bitmap != null) {
            ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        }
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
