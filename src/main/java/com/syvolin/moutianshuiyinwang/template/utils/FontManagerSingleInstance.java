package com.syvolin.moutianshuiyinwang.template.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

/** Loads the typeface of a font file once and keeps it for the next caller. */
public class FontManagerSingleInstance {
    private static FontManagerSingleInstance mInstance;
    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    public static synchronized FontManagerSingleInstance instance() {
        if (mInstance == null) {
            mInstance = new FontManagerSingleInstance();
        }
        return mInstance;
    }

    /** The font at path, or the default typeface when there is no such font file. */
    public synchronized Typeface getTypefaceByFontPath(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = mTypefaces.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            mTypefaces.put(path, typeface);
        }
        return typeface;
    }
}
