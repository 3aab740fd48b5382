/*
 * Binds each File either as the camera tile or as a selectable picture, depending on whether its
 * path equals "capture". mSelectArrayList holds the selection by absolute path. Both the tick
 * drawn at bind time and the tap handler read that list, so the tick follows the list across
 * recycling. The camera tile calls onCameraEnter, and a picture tap calls onAdapterItemClick with
 * the new count.
 */
package com.syvolin.moutianshuiyinwang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.wscamera.ui.R;

import java.io.File;
import java.util.List;

/**
 * Grid of pictures to pick several from. The placeholder File "capture" is the camera tile; a
 * tap on a picture selects or unselects its path and reports the number selected.
 */
public class SelectOriginalPicturesAdapter extends CommonAdapter<File> {
    public SelectOriginalPicturesAdapter(Context context, List<File> data, int itemLayoutId) {
        super(context, data, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, final File item, int position) {
        final ImageView select = holder.getView(R.id.id_item_select);
        View camera = holder.getView(R.id.id_item_camera);
        ImageView image = holder.getView(R.id.id_item_image);
        // getPath is compared, so only a File built from exactly "capture" matches.
        if ("capture".equals(item.getPath())) {
            camera.setVisibility(View.VISIBLE);
            select.setVisibility(View.GONE);
            // Clears any picture left by a recycled holder behind the camera icon.
            image.setImageBitmap(null);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterItemListener != null) {
                        mAdapterItemListener.onCameraEnter();
                    }
                }
            });
            // Returning here skips the image and selection binding below.
            return;
        }
        camera.setVisibility(View.GONE);
        select.setVisibility(View.VISIBLE);
        holder.setImageByUrl(R.id.id_item_image, item.getAbsolutePath());
        final String path = item.getAbsolutePath();
        // Set on every bind, because a recycled holder may still show another picture's tick.
        select.setImageResource(mSelectArrayList.contains(path) ? R.drawable.grid_item_selected_bg : R.drawable.grid_item_unselected_bg);
        // The listener is replaced on each bind so that it refers to this item's path.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectArrayList.contains(path)) {
                    mSelectArrayList.remove(path);
                    select.setImageResource(R.drawable.grid_item_unselected_bg);
                } else {
                    mSelectArrayList.add(path);
                    select.setImageResource(R.drawable.grid_item_selected_bg);
                }
                if (mAdapterItemListener != null) {
                    // For example, selecting two pictures and then unselecting one reports 1, 2
                    // and then 1.
                    mAdapterItemListener.onAdapterItemClick(mSelectArrayList.size());
                }
            }
        });
    }
}
