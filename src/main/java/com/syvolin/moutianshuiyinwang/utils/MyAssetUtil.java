/*
 * Copies the bundled fonts and template assets into their storage folders, walking asset folders
 * recursively and streaming each file across. Files already present are skipped, so a repeated run
 * only fills in what is missing.
 */
package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's bundled assets to storage: assets/fonts into the official font folder and
 * assets/template (with its sub-folders) into the template folder. Either folder may be absent.
 * A file already there is kept.
 */
public class MyAssetUtil {
    private final AssetManager mAssets;

    public MyAssetUtil(Context context) {
        mAssets = context.getAssets();
    }

    public void copy() throws IOException {
        // Fonts are copied first; an IOException there stops the template copy as well.
        copyFolder("fonts", new File(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName)));
        copyFolder("template", new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)));
    }

    private void copyFolder(String assetPath, File target) throws IOException {
        String[] names = mAssets.list(assetPath);
        if (names == null) {
            return;
        }
        for (String name : names) {
            String child = assetPath + "/" + name;
            String[] grandChildren = mAssets.list(child);
            // A name that lists children is treated as a folder and copied recursively; any other
            // name is copied as a file.
            if (grandChildren != null && grandChildren.length > 0) {
                copyFolder(child, new File(target, name));
            } else {
                copyFile(child, new File(target, name));
            }
        }
    }

    private void copyFile(String assetPath, File target) throws IOException {
        if (target.exists()) {
            return;
        }
        // Creates the whole folder chain down to the target, because the storage folders may not
        // exist yet.
        target.getParentFile().mkdirs();
        InputStream in = mAssets.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the asset, which ends the loop; the buffer moves 8
                // KB at a time.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output before the input, even when a read or
                // write fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
