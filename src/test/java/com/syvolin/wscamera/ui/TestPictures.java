/*
 * Provides pictures for the picker tests. write saves a one-colour JPEG under the DCIM folder of
 * external storage. install records the given paths, registers this class as the provider for the
 * media store authority, and has the image folder singleton read again. The static path list is
 * shared by install and query, so each install replaces what an earlier test listed.
 */
package com.syvolin.wscamera.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pictures on the test device: files in DCIM that a media store of the test lists. */
public class TestPictures extends ContentProvider {
    /**
     * Filled by install and read by every query; it is static because Robolectric creates the
     * provider instance itself.
     */
    private static final List<String> sPaths = new ArrayList<String>();

    /** Writes a one-colour JPEG into DCIM. */
    static File write(String name, int color, int width, int height) throws Exception {
        // Files go under DCIM in external storage, and their absolute paths are what the store
        // lists and the picker returns.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Makes the media store list these files (and nothing else). */
    static void install(File... files) {
        // Cleared first, so pictures from an earlier install are no longer listed.
        sPaths.clear();
        for (File file : files) {
            sPaths.add(file.getAbsolutePath());
        }
        // Registers a new instance of this class for MediaStore.AUTHORITY, so media store queries
        // reach query below.
        Robolectric.setupContentProvider(TestPictures.class, MediaStore.AUTHORITY);
        // Runs only after the provider is registered, so whatever the singleton reads from the
        // media store comes from the new path list.
        GetImageFolderSingleInstance.Instance(RuntimeEnvironment.getApplication()).flashInit();
        // FileProvider keeps its roots in a static cache, which would still point at an earlier test's storage folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : sPaths) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the JPEG type, matching the files write produces.
        return "image/jpeg";
    }

    /**
     * Writes are not supported: insert returns null, and delete and update both report zero rows
     * changed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
