/*
 * Shows each file's image alone. The item layout also holds tick and camera views, which are
 * hidden on every bind, and no click listener is set here.
 */
package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;
import android.view.View;

import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.wscamera.ui.R;

import java.io.File;
import java.util.List;

/** Grid of pictures to pick one watermark from; the screen handles the taps. */
public class SelectWatermarkPictureAdapter extends CommonAdapter<File> {
    public SelectWatermarkPictureAdapter(Context context, List<File> data, int itemLayoutId) {
        super(context, data, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, File item, int position) {
        holder.getView(R.id.id_item_select).setVisibility(View.GONE);
        holder.getView(R.id.id_item_camera).setVisibility(View.GONE);
        // Only the image changes with the item.
        holder.setImageByUrl(R.id.id_item_image, item.getAbsolutePath());
    }
}
