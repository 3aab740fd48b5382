package com.syvolin.moutianshuiyinwang.data;

import com.syvolin.utils.MyConstance;

import java.io.File;
import java.util.ArrayList;

/**
 * The watermark fonts: those that come with the app (in the official font folder, nothing to
 * download) and those the server offers for download into the font folder.
 */
public class GetFontTTFSingleInstance {
    /** Shown name and file name of each font the server offers. */
    private static final String[][] DOWNLOAD_FONTS = {
            {"DejaVu Sans", "DejaVuSans.ttf"},
            {"DejaVu Serif", "DejaVuSerif.ttf"},
            {"DejaVu Sans Mono", "DejaVuSansMono.ttf"},
    };

    private static GetFontTTFSingleInstance mInstance;
    private final ArrayList<FontInfo> mFontArrayList = new ArrayList<FontInfo>();

    public static synchronized GetFontTTFSingleInstance instance() {
        if (mInstance == null) {
            mInstance = new GetFontTTFSingleInstance();
            mInstance.init();
        }
        return mInstance;
    }

    /** Builds the list anew; the same list object stays shared with its users. */
    public synchronized void init() {
        mFontArrayList.clear();
        File[] official = new File(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName)).listFiles();
        if (official != null) {
            for (File file : official) {
                if (file.getName().toLowerCase().endsWith(".ttf")) {
                    FontInfo info = new FontInfo();
                    info.showName = file.getName().substring(0, file.getName().length() - 4);
                    info.dir = file.getParent();
                    info.downloadFileName = file.getName();
                    mFontArrayList.add(info);
                }
            }
        }
        String dir = AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName);
        for (String[] font : DOWNLOAD_FONTS) {
            FontInfo info = new FontInfo();
            info.showName = font[0];
            info.url = MyConstance.FONT_URL + font[1];
            info.dir = dir;
            info.downloadFileName = font[1];
            mFontArrayList.add(info);
        }
    }

    public ArrayList<FontInfo> getFontArrayList() {
        return mFontArrayList;
    }

    public class FontInfo {
        public String showName;
        /** Where the font is downloaded from; null for a font that comes with the app. */
        public String url;
        public String dir;
        public String downloadFileName;
        public boolean isDownloading;

        public String getFontAbsolutePath() {
            return new File(dir, downloadFileName).getAbsolutePath();
        }
    }
}
