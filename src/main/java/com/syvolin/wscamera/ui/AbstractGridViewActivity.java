package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a grid screen: initView lays the screen out and finds mGridView, then InitData fills
 * mGridViewDataList and the grid.
 */
public abstract class AbstractGridViewActivity extends Activity {
    protected GridView mGridView;
    protected List<Object> mGridViewDataList = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        InitData();
    }

    protected abstract void initView();

    protected abstract void InitData();
}
