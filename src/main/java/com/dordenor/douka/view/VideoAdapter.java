/*
 * Binds a list of Video items to doushang_source_video_item rows, setting each row's description
 * and loading its cover image into the screen view through ImageLoader. Click and long-click
 * listeners are captured when a holder is created, so setters called later reach only holders
 * built afterwards. Clicks report the row view, the position and the adapter's current list.
 */
package com.dordenor.douka.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.douka.R;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.data.ImageLoader;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.view.ResizableImageView;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>{
	public interface MyItemClickListener {
		public void onItemClick(View view, int position, ArrayList<Video> datas);

	}

	public interface MyItemLongClickListener {
		public void onItemLongClick(View view, int position, ArrayList<Video> datas);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		public ResizableImageView mVideoScreen;
		public ResizableImageView mPlayView;
		public TextView mDescriptionView;

		private MyItemClickListener mListener;

		private MyItemLongClickListener mLongClickListener;

		/**
		 * Looks up the screen, play and description views once per row; the play view is stored
		 * here but is not set during binding.
		 */
		public ViewHolder(View view, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
			super(view);
			mVideoScreen= (ResizableImageView) view.findViewById(R.id.video_screen);
			mPlayView =(ResizableImageView) view.findViewById(R.id.video_play);
			mDescriptionView = (TextView)view.findViewById(R.id.description);
			this.mListener = listener;
			this.mLongClickListener = longClickListener;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onItemClick(v, getPosition(), datas);
			}

		}

		@Override
		public boolean onLongClick(View v) {
			if (mLongClickListener != null) {
				mLongClickListener.onItemLongClick(v, getPosition(), datas);
			}
			// Consumes the long press whether or not a listener exists, which stops a click from
			// firing after it.
			return true;
		}
	}

	public ArrayList<Video> datas = null;

	public Context mContext;

	public MyItemClickListener mItemClickListener;

	public MyItemLongClickListener mItemLongClickListener;

	public String[] colorStr = { "#ff0000", "#ffff00", "#0000ff" };

	public VideoAdapter(ArrayList<Video> datas) {
		this.datas = datas;
	}
	
	/**
	 * Only swaps the list reference and notifies nothing, so the caller must follow it with a
	 * notify call for rows to refresh; click callbacks see the new list at once.
	 */
	public void setVideoData(ArrayList<Video> datas){
		this.datas = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doushang_source_video_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
		return viewHolder;
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public void setOnItemLongClickListener(MyItemLongClickListener longClickListener) {
		this.mItemLongClickListener = longClickListener;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mDescriptionView.setText(datas.get(position).getDescription());
		// The cover is loaded into a ResizableImageView, so once it holds a drawable its height
		// follows that image's aspect ratio.
		ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(datas.get(position).getCoverUrl(), holder.mVideoScreen);
		
	}
	private void loadImageAll(final String url, final ImageView view){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(
						url, view);
			}
		}).start();
	}

	@Override
	public int getItemCount() {
		if (datas == null) {
			return 0;
		}
		// Logs the size every time RecyclerView asks for the count, which happens often during
		// layout and scrolling.
		L.l("======size:"+datas.size());
		return datas.size();
	}
}
