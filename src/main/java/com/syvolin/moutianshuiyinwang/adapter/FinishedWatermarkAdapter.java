/*
 * Binds each File to a grid cell that shows the image, or for ".mp4" files a video placeholder, a
 * play label and a cover picture, and lets the user toggle cells in and out of a selection.
 * mSelectedImage is the only selection state. convert reads it to draw the mark and dim overlay,
 * the click listener changes it and reports the whole list through SelectInterface, and a long
 * click passes on the single file. Changes made through setSelectedImgsList or clearSelectedList
 * appear in a cell only when convert next binds it.
 */
package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.R;
import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinishedWatermarkAdapter extends CommonAdapter<File> {
	private Context mContext;
	/**
	 * contains and remove rely on File.equals, which compares pathnames, so two File objects with
	 * the same path count as one selection.
	 */
	private List<File> mSelectedImage = new ArrayList<File>();

	/**
	 * When null, clicks still update the selection but nobody is notified.
	 */
	SelectInterface mSelectInterface = null;

	public FinishedWatermarkAdapter(Context context, List<File> files,
			int itemLayoutId) {
		super(context, files, itemLayoutId);
		mContext = context;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter the adapter's
	 * selection.
	 */
	public List<File> getSelectImgsList() {
		return mSelectedImage;
	}

	public void clearSelectedList() {
		mSelectedImage.clear();
	}

	/**
	 * Refills the existing list so any reference taken from getSelectImgsList stays current.
	 */
	public void setSelectedImgsList(List<File> fileList) {
		mSelectedImage.clear();
		mSelectedImage.addAll(fileList);
	}

	public interface SelectInterface {
		public void selectItem(List<File> list);

		public void onLongClickItem(File file);
	}

	@Override
	public void convert(ViewHolder holder, final File item, int position) {
		// Held views are reused, so the placeholder, play label and mark are reset before this
		// item's state is applied.
		holder.setImageResource(R.id.id_share_image, R.drawable.pictures_no);
		String imgFilePathString = item.getAbsolutePath();
		final ImageView imageView = holder.getView(R.id.id_share_image);
		final ImageView selectMark = holder.getView(R.id.id_share_select);

		TextView videoPlay = holder.getView(R.id.play_button);
		videoPlay.setVisibility(View.GONE);

		holder.setImageByUrl(R.id.id_share_image, imgFilePathString);
		selectMark.setVisibility(View.INVISIBLE);
		// Video files get a thumbnail looked up by base name. For example, "clip.mp4" maps to
		// VideoPath + "/clip.jpg", the cover saved with the video.
		if (imgFilePathString.endsWith(".mp4")) {
			holder.setImageResource(R.id.id_share_image, R.drawable.video_no);
			videoPlay.setVisibility(View.VISIBLE);
			// The name always contains a dot here because it ends in ".mp4", so lastIndexOf never
			// returns -1.
			String baseName = item.getName().substring(0,
					item.getName().lastIndexOf("."));
			holder.setImageByUrl(R.id.id_share_image,
					AllConstanceData.VideoPath + "/" + baseName + ".jpg");
		} else {
			holder.setImageByUrl(R.id.id_share_image, imgFilePathString);
		}

		if (mSelectedImage.contains(item)) {
			selectMark.setVisibility(View.VISIBLE);
			selectMark.setBackgroundResource(R.drawable.pics_selected);
			imageView.setColorFilter(Color.parseColor("#77000000"));
		}
		imageView.setColorFilter(null);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Toggles membership: a second tap on a selected file removes it and undims the
				// cell.
				if (mSelectedImage.contains(item)) {
					mSelectedImage.remove(item);
					selectMark.setVisibility(View.INVISIBLE);
					imageView.setColorFilter(null);
				} else {
					mSelectedImage.add(item);
					selectMark.setVisibility(View.VISIBLE);
					selectMark.setBackgroundResource(R.drawable.pics_selected);
					imageView.setColorFilter(Color.parseColor("#77000000"));
				}
				if (mSelectInterface != null) {
					// Sends the live list, so the listener sees later toggles through the same
					// reference.
					mSelectInterface.selectItem(mSelectedImage);
				}
			}
		});

		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mSelectInterface != null) {
					mSelectInterface.onLongClickItem(item);
				}
				// Returning true consumes the long press, so the click toggle does not also run.
				return true;
			}
		});

		if (mSelectedImage.contains(item)) {
			selectMark.setBackgroundResource(R.drawable.pics_selected);
			imageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

	public void setSelectInterface(SelectInterface mSelectInterface) {
		this.mSelectInterface = mSelectInterface;
	}

}
