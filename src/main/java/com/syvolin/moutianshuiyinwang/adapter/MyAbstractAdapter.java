/*
 * Supplies BaseAdapter plumbing for a list bound to one row layout. getView gets a ViewHolder for
 * the recycled or new row through ViewHolder.get, passes it with the item to the subclass's
 * convert, and returns the holder's view. setData replaces the list and redraws at once.
 */
package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;

import java.util.List;

/** A list adapter over one row layout; subclasses fill a row in convert. */
public abstract class MyAbstractAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public MyAbstractAdapter(Context context, List<T> data, int itemLayoutId) {
        mContext = context;
        mDatas = data;
        mItemLayoutId = itemLayoutId;
    }

    public void setData(List<T> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, so getItem is not reached for it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * The holder may come from a recycled row, so convert must set every view state that differs
     * between items.
     */
    public abstract void convert(ViewHolder holder, T item, int position);
}
