package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the grid adapters of the picture screens (CommonGridViewActivity.mAdapter): a
 * MyAbstractAdapter that also keeps the paths the user selected and tells a listener about taps.
 */
public abstract class CommonAdapter<T> extends MyAbstractAdapter<T> {
    protected ArrayList<String> mSelectArrayList = new ArrayList<String>();
    protected AdapterItemListener mAdapterItemListener;

    public interface AdapterItemListener {
        /** Called with the number of selected items. */
        void onAdapterItemClick(int selectedCount);

        void onCameraEnter();
    }

    public CommonAdapter(Context context, List<T> data, int itemLayoutId) {
        super(context, data, itemLayoutId);
    }

    public List<T> getListData() {
        return mDatas;
    }

    public ArrayList<String> getSelectArrayList() {
        return mSelectArrayList;
    }

    public void setSelectArrayList(ArrayList<String> selectArrayList) {
        mSelectArrayList = selectArrayList;
    }

    public void setAdapterItemListener(AdapterItemListener listener) {
        mAdapterItemListener = listener;
    }
}
