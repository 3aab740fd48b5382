/*
 * Caches the device's pictures and their folders for the whole process, filled lazily from
 * MediaStore. Both getters lock on the instance and run the private scan only while the stale flag
 * is set. They hand back the same list objects each time, so callers see the contents change in
 * place after a rescan. A rescan clears both lists and rebuilds them from one query, so the flat
 * list and the folder list always match.
 */
package com.syvolin.moutianshuiyinwang.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures and their folders, read from MediaStore once and kept until flashInit marks
 * them stale (after the app writes or deletes pictures).
 */
public class GetImageFolderSingleInstance {
    private static GetImageFolderSingleInstance mInstance;
    private final Context mContext;
    private final List<File> mImgListFile = new ArrayList<File>();
    private final List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private boolean mNeedInit = true;

    private GetImageFolderSingleInstance(Context context) {
        // Only the application context is kept, so this process-long object holds no reference to
        // an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context of the first call is the one kept; contexts passed by later callers are ignored.
     */
    public static synchronized GetImageFolderSingleInstance Instance(Context context) {
        if (mInstance == null) {
            mInstance = new GetImageFolderSingleInstance(context);
        }
        return mInstance;
    }

    /** Marks the lists stale; the next read scans MediaStore again. */
    public synchronized void flashInit() {
        mNeedInit = true;
    }

    /** Every picture, newest first; the same list object is shared with its users. */
    public synchronized List<File> getImgListFile() {
        init();
        return mImgListFile;
    }

    public synchronized List<ImageFloder> getImageFloders() {
        init();
        return mImageFloders;
    }

    private void init() {
        if (!mNeedInit) {
            return;
        }
        // The flag is cleared before the query, so if the cursor is null the lists stay empty
        // until flashInit is called again.
        mNeedInit = false;
        mImgListFile.clear();
        mImageFloders.clear();
        // A LinkedHashMap keeps folders in the order their first picture is met. With the
        // newest-first sort, folders run from the one holding the most recently modified picture,
        // and that picture becomes the folder's first image.
        Map<String, ImageFloder> floders = new LinkedHashMap<String, ImageFloder>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = path == null ? null : new File(path);
                // Rows with a null path, a file gone from disk, or no parent folder are skipped
                // and counted in neither list.
                if (file == null || !file.exists() || file.getParentFile() == null) {
                    continue;
                }
                mImgListFile.add(file);
                String dir = file.getParent();
                ImageFloder floder = floders.get(dir);
                if (floder == null) {
                    floder = new ImageFloder();
                    floder.setDir(dir);
                    floder.setFirstImagePath(path);
                    floders.put(dir, floder);
                }
                // Example: three pictures in /DCIM/Camera give that folder a count of 3, with the
                // first of them as its first image path.
                floder.setCount(floder.getCount() + 1);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        mImageFloders.addAll(floders.values());
    }
}
