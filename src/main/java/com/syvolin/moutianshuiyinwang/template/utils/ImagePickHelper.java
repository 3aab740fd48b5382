package com.syvolin.moutianshuiyinwang.template.utils;

import android.app.Activity;

import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/** Opens the media picker for photos; the result comes back to the activity under requestCode. */
public class ImagePickHelper {
    public static void doPickImage(Activity activity, int requestCode, boolean multiple) {
        MediaPickerActivity.open(activity, requestCode, new MediaOptions.Builder().canSelectMultiPhoto(multiple).build());
    }
}
