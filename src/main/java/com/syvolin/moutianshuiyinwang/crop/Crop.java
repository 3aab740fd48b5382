package com.syvolin.moutianshuiyinwang.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Crop builder of the app over android-crop's Crop: new Crop(source).output(uri).setCropType(square)
 * .start(activity); the result comes back with REQUEST_CROP.
 */
public class Crop {
    public static final int REQUEST_CROP = com.soundcloud.android.crop.Crop.REQUEST_CROP;
    public static final int REQUEST_PICK = com.soundcloud.android.crop.Crop.REQUEST_PICK;
    public static final int RESULT_ERROR = com.soundcloud.android.crop.Crop.RESULT_ERROR;

    private final Uri mSource;
    private Uri mOutput;
    private boolean mSquare;

    public Crop(Uri source) {
        mSource = source;
    }

    public Crop output(Uri output) {
        mOutput = output;
        return this;
    }

    /** true keeps the crop frame square; false lets the user size it freely. */
    public Crop setCropType(boolean square) {
        mSquare = square;
        return this;
    }

    public void start(Activity activity) {
        com.soundcloud.android.crop.Crop crop = com.soundcloud.android.crop.Crop.of(mSource, mOutput);
        if (mSquare) {
            crop.asSquare();
        }
        crop.start(activity);
    }

    public static Uri getOutput(Intent result) {
        return com.soundcloud.android.crop.Crop.getOutput(result);
    }

    public static Throwable getError(Intent result) {
        return com.soundcloud.android.crop.Crop.getError(result);
    }

    public static void pickImage(Activity activity) {
        com.soundcloud.android.crop.Crop.pickImage(activity);
    }
}
