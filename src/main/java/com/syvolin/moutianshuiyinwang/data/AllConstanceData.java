package com.syvolin.moutianshuiyinwang.data;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder names and shared constants. A folder name resolves under the root of external
 * storage.
 */
public class AllConstanceData {
    public static final String APP_TAG = "WSCamera";

    public static final String RootPathName = "/" + APP_TAG;
    public static final String OutWatermarkPicturePathName = RootPathName + "/Watermark";
    public static final String ImageTempPathName = RootPathName + "/.temp";
    public static final String VideoPathName = RootPathName + "/Video";
    public static final String FontTypeFacePathName = RootPathName + "/Fonts";
    public static final String FontOfficialTypeFacePathName = RootPathName + "/.fonts";
    public static final String TemplatePathName = RootPathName + "/Template";
    /** Where the system keeps its own fonts; SettingActivity lists the .ttf files found there too. */
    public static final String DefaultSystemFontPath = "/system/fonts";

    /** Which colour the colour picker sets. */
    public static final int SETTING_WORD_COLOR = 0;
    public static final int SETTING_BACKGROUND_COLOR = 1;
    public static final int SETTING_SHADOWER_COLOR = 2;

    public static String getNamePath(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }
}
