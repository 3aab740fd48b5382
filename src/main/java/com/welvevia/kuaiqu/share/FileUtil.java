package com.welvevia.kuaiqu.share;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** A file's content URI from the app's FileProvider (authority <package>.fileprovider). */
public class FileUtil {
    public static Uri getFileUri(Context context, String type, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
