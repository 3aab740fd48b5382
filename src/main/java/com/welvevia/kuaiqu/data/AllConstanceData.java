package com.welvevia.kuaiqu.data;

import static com.syvolin.moutianshuiyinwang.data.AllConstanceData.ImageTempPathName;
import static com.syvolin.moutianshuiyinwang.data.AllConstanceData.OutWatermarkPicturePathName;
import static com.syvolin.moutianshuiyinwang.data.AllConstanceData.getNamePath;

/** This version's folders, which are the main program's: the works folder and the video covers folder. */
public class AllConstanceData {
    public static final String SavePath = getNamePath(OutWatermarkPicturePathName);
    public static final String VideoPath = getNamePath(ImageTempPathName);
}
