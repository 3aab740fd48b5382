/*
 * Feeds a RecyclerView with Video items, binding each description and cover image and reporting
 * clicks and long clicks to listeners set on the adapter. The listeners are copied into each
 * ViewHolder when it is created. They must therefore be set before the list first lays out,
 * because holders created earlier keep the old ones. Callbacks receive the position and the whole
 * current list, and the listener looks up the item itself.
 */
package com.syvolin.wscamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.wscamera.data.ImageLoader;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.view.ResizableImageView;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder is not called with a null
     * list.
     */
    public ArrayList<Video> datas = null;
    public Context mContext;
    public String[] colorStr = { "#ff0000", "#ffff00", "#0000ff" };
    public MyItemClickListener mItemClickListener;
    public MyItemLongClickListener mItemLongClickListener;

    public VideoAdapter(ArrayList<Video> datas) {
        this.datas = datas;
    }

    /**
     * Replaces only the reference; the caller must call a notify method for the view to update.
     */
    public void setVideoData(ArrayList<Video> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context each time a holder is created.
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.source_video_item, parent, false);
        return new ViewHolder(v, mItemClickListener, mItemLongClickListener);
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener longClickListener) {
        this.mItemLongClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each bind reloads the cover into the holder's image view, so a recycled holder shows the
        // new position's cover.
        holder.mDescriptionView.setText(datas.get(position).getDescription());
        ImageLoader.getInstance(ImageLoader.mThreadCount,
                ImageLoader.Type.LIFO).loadImage(datas.get(position).getCoverUrl(), holder.mVideoScreen);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ResizableImageView mVideoScreen;
        public ResizableImageView mPlayView;
        public TextView mDescriptionView;
        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View convertView, MyItemClickListener listener, MyItemLongClickListener longListener) {
            super(convertView);
            mVideoScreen = (ResizableImageView) convertView.findViewById(R.id.video_screen);
            mPlayView = (ResizableImageView) convertView.findViewById(R.id.video_play);
            mDescriptionView = (TextView) convertView.findViewById(R.id.description);
            this.mListener = listener;
            this.mLongClickListener = longListener;
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // 回调onItemClick方法进行单击点击事件的处理
            if (mListener != null) {
                // getPosition can return NO_POSITION (-1) while a layout is pending; the listener
                // receives the value unchanged.
                mListener.onItemClick(view, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // 回调onItemLongClick方法进行单击长按事件的处理
            if (mLongClickListener != null) {
                this.mLongClickListener.onItemLongClick(view, getPosition(), datas);
            }
            // Always returns true and so consumes the long press, even when no listener is set; no
            // click follows it.
            return true;
        }
    }

    /**
     * Makes the same ImageLoader call as onBindViewHolder, but on a new thread started for each
     * call.
     */
    private void loadImageAll(final String url, final ImageView view) {
        final Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoader imageLoader = ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO);
                imageLoader.loadImage(url, view);
            }
        });
        loadThread.start();
    }

    @Override
    public int getItemCount() {
        if (datas == null)
            return 0;
        else
            return datas.size();
    }

    /**
     * position is the holder's position at click time, and videos is the adapter's list reference
     * at that moment.
     */
    public interface MyItemClickListener {
        /**
         * item点击回调
         */
        void onItemClick(View view, int position, ArrayList<Video> videos);
    }

    public interface MyItemLongClickListener {
        /**
         * item得长按回调
         */
        void onItemLongClick(View view, int postion, ArrayList<Video> videos);
    }
}
