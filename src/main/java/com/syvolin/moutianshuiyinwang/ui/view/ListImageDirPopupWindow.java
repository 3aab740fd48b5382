/*
 * Shows a list of picture folders in a popup, each row with the folder's first picture, its name
 * and its picture count, and passes the tapped folder to a listener. The list inside the given
 * content view is filled by a row adapter, and the click handler reads the same list by position,
 * so rows and folders line up.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.data.ImageFloder;
import com.syvolin.wscamera.ui.R;

import java.util.List;

/** Popup listing the picture folders (first picture, name, count); a tap reports the folder. */
public class ListImageDirPopupWindow extends PopupWindow {
    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    /**
     * Set after construction; taps while it is null are ignored.
     */
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View convertView) {
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        super(convertView, width, height, true);
        // Giving the popup a background drawable lets the outside-touch setting below close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        ListView listView = (ListView) convertView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new MyAbstractAdapter<ImageFloder>(convertView.getContext(), datas, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder holder, ImageFloder item, int position) {
                // Loads the first picture sampled down to a small thumbnail; if it cannot be
                // decoded the row keeps its previous image.
                holder.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                ((TextView) holder.getView(R.id.id_dir_item_name)).setText(item.getName());
                ((TextView) holder.getView(R.id.id_dir_item_count)).setText(String.valueOf(item.getCount()));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageDirSelected != null) {
                    // The position indexes the same list the adapter shows, so it names the tapped
                    // folder.
                    mImageDirSelected.selected(datas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected listener) {
        mImageDirSelected = listener;
    }
}
