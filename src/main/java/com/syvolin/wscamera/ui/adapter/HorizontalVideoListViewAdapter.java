/*
 * Supplies list rows for Video items, each showing a description and a cover image requested from
 * the shared ImageLoader. Each row's width is derived from screenWidth when the row is first
 * inflated, so setScreenWidth has to be called before the list builds its rows. A null list counts
 * as empty.
 */
package com.syvolin.wscamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.wscamera.data.ImageLoader;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.view.ResizableImageView;

import java.util.ArrayList;

public class HorizontalVideoListViewAdapter extends BaseAdapter {
    public ArrayList<Video> datas = null;
    public Context mContext;
    /**
     * Screen width in pixels used to size rows; it stays 0 until setScreenWidth is called.
     */
    public int screenWidth;

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
    public HorizontalVideoListViewAdapter(ArrayList<Video> datas) {
        this.datas = datas;
    }

    /**
     * Replaces only the list reference; the caller must call notifyDataSetChanged for the list to
     * refresh.
     */
    public void setVideoData(ArrayList<Video> datas) {
        this.datas = datas;

    }

    @Override
    public int getCount() {
        if(datas == null){
            return 0;
        }
        L.l("======size:"+datas.size());
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the Video at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.source_video_list_item, parent, false);
            holder = new ViewHolder(convertView);
            //宽度是屏幕的宽度减去60.
            ViewGroup.LayoutParams lp = holder.mLinearLayout.getLayoutParams();
            // Set only when a row is inflated, so recycled rows keep the width computed at that
            // moment; a screenWidth of 1080 gives 1020.
            lp.width =screenWidth-60;
            holder.mLinearLayout.setLayoutParams(lp);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        if (datas != null) {
            // Runs on every bind, including recycled rows, so both the text and the cover are
            // replaced with those of the new position.
            holder.mDescriptionView.setText(datas.get(position).getDescription());
            ImageLoader.getInstance(ImageLoader.mThreadCount,
                    ImageLoader.Type.LIFO).loadImage(datas.get(position).getCoverUrl(), holder.mVideoScreen);

        }

        return convertView;
    }
    /**
     * Holds a row's views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public ResizableImageView mVideoScreen;
        public ResizableImageView mPlayView;
        public TextView mDescriptionView;
        public LinearLayout mLinearLayout;

        public ViewHolder(View convertView) {
            mVideoScreen = (ResizableImageView)convertView.findViewById(R.id.video_screen);
            mPlayView = (ResizableImageView)convertView.findViewById(R.id.video_play);
            mDescriptionView = (TextView)convertView.findViewById(R.id.description);
            mLinearLayout = (LinearLayout)convertView.findViewById(R.id.layout_video_list);
        }
    }
}
