/*
 * Subclasses supply initView, which sets up the views, and may override InitData; onCreate calls
 * them in that order. The default InitData copies the device's picture files and folders from the
 * GetImageFolderSingleInstance singleton into this screen's own lists and sorts the files. Helper
 * methods list a folder's pictures by extension, sort files, and share files through a
 * FileProvider chooser.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.syvolin.moutianshuiyinwang.adapter.CommonAdapter;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.data.ImageFloder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the grid screens of pictures: initView lays the screen out, then InitData fills it. By
 * default InitData loads every picture of the device (newest first) and its folders.
 */
public abstract class CommonGridViewActivity extends Activity implements View.OnClickListener {
    protected GridView mGridView;
    protected List<File> mGridViewDataList = new ArrayList<File>();
    protected RelativeLayout myBackgroundLayout;
    protected List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    protected CommonAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs right after initView, so an override of InitData can use the views initView found.
        InitData();
    }

    protected abstract void initView();

    protected void InitData() {
        GetImageFolderSingleInstance images = GetImageFolderSingleInstance.Instance(this);
        // The files are added to this screen's own list rather than assigned, so sorting them
        // leaves the singleton's list in its order.
        mGridViewDataList.addAll(images.getImgListFile());
        collectionsSort(mGridViewDataList);
        mImageFloders.addAll(images.getImageFloders());
    }

    /** The pictures directly in a folder. */
    public List<File> getArrayListFromDirPath(String dirPath) {
        File[] files = new File(dirPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lower-casing first makes the match case-insensitive, so "IMG.JPG" is accepted;
                // only names ending in these four extensions pass, and only direct entries of the
                // folder are listed.
                String lower = name.toLowerCase();
                return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif");
            }
        });
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty list that can still be modified.
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    /** Newest first (by last change), then by name. */
    public void collectionsSort(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so larger timestamps come first: files changed at 2000
                // and 1000 ms sort as 2000, then 1000, and equal times fall back to ascending
                // name.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
    }

    /** Sends the pictures to the system share sheet as content URIs of the app's FileProvider. */
    public static void originalShareImage(Context context, List<File> files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            // The authority must match the FileProvider the app declares, and each file must lie
            // under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(context, "com.syvolin.wscamera.ui.fileprovider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // This read grant lets the receiving app open the content URIs; without it, the target
        // could not read the files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public void sharePicsToThirdPart(List<File> files) {
        originalShareImage(this, files);
    }
}
