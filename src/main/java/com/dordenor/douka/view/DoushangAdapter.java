/*
 * Shows a list of Douka records in a RecyclerView, one doushang_item row per record: each row gets
 * its nickname, call name, source and city text, and its head image is requested through
 * ImageLoader. Click listeners are copied into each ViewHolder when it is created, so they must be
 * set before the list first lays out. Holders made earlier keep whatever listener was set then,
 * which may be null. Clicks and long clicks report the row view, the holder's position and the
 * adapter's whole current list.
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
import com.dordenor.douka.model.Douka;
import com.syvolin.wscamera.data.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DoushangAdapter extends RecyclerView.Adapter<DoushangAdapter.ViewHolder> {
	public interface MyItemClickListener {
		public void onItemClick(View view, int position, ArrayList<Douka> datas);

	}

	public interface MyItemLongClickListener {
		public void onItemLongClick(View view, int position, ArrayList<Douka> datas);
	}

	/**
	 * Looks up the row's child views once so that binding only sets values, and handles clicks and
	 * long clicks on the whole row view.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		public TextView mNickNameTextView;
		public TextView mCallNameTextView;
		public TextView mCityTextView;
		public TextView mSourceTextView;
		public CircleImageView mThumbImageView;

		private MyItemClickListener mListener;

		private MyItemLongClickListener mLongClickListener;

		public ViewHolder(View view, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
			super(view);
			mNickNameTextView = (TextView)view.findViewById(R.id.nickname);
			mCallNameTextView = (TextView)view.findViewById(R.id.call_name);
			mCityTextView = (TextView)view.findViewById(R.id.city);
			mSourceTextView = (TextView)view.findViewById(R.id.source);
			mThumbImageView = (CircleImageView)view.findViewById(R.id.thumb);
			this.mListener = listener;
			this.mLongClickListener = longClickListener;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// Passes the outer adapter's datas field as it is at click time, so a list
				// assigned after binding is the one the listener receives.
				mListener.onItemClick(v, getPosition(), datas);
			}

		}

		@Override
		public boolean onLongClick(View v) {
			if (mLongClickListener != null) {
				mLongClickListener.onItemLongClick(v, getPosition(), datas);
			}
			// Returning true consumes the long press even when no listener is set, so no ordinary
			// click follows it.
			return true;
		}
	}

	/**
	 * Holds the caller's list reference, not a copy, so changes the caller makes to that list show
	 * up once the adapter is notified.
	 */
	public ArrayList<Douka> datas = null;

	public Context mContext;

	public MyItemClickListener mItemClickListener;

	public MyItemLongClickListener mItemLongClickListener;

	public String[] colorStr = { "#ff0000", "#ffff00", "#0000ff" };

	public DoushangAdapter(ArrayList<Douka> datas) {
		this.datas = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Taken from the parent each time a holder is created; it stays null until the first row
		// exists.
		mContext = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doushang_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
		return viewHolder;
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public void setOnItemLongClickListener(MyItemLongClickListener longClickListener) {
		this.mItemLongClickListener = longClickListener;
	}
	
	private String changeTime(String createTime){
		long lt = new Long(createTime);
	    Date date = new Date(lt * 1000);
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    return simpleDateFormat.format(date);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mNickNameTextView.setText(datas.get(position).getNickName());
		holder.mCallNameTextView.setText(datas.get(position).getCallName());
		holder.mSourceTextView.setText(datas.get(position).getSource());
		holder.mCityTextView.setText(datas.get(position).getCity());
		// Stores the row position as a string tag on the image view before the image request is
		// issued, for example "3" for the fourth row.
		holder.mThumbImageView.setTag(position+"");
		ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(
				datas.get(position).getHeadImgUrl(), holder.mThumbImageView);
		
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
		// A null list counts as empty, so an adapter built with null shows no rows instead of
		// failing.
		return datas == null ? 0 : datas.size();
	}

}
