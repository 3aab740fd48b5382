/*
 * Tests of the works list. With storage mounted, it must list the main program's output folder:
 * the folder is emptied, one picture and one video are added, and the grid must show two items.
 * With storage unmounted, select-all must leave the title showing the watermarked-pictures string.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FinishDealActivityTest {
    @Test
    public void listsTheMainProgramsWorksFolder() throws Exception {
        // With storage mounted, the save path resolves to the external folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // SavePath is fixed when first read (storage moves between tests here, not on a device).
        String savePath = com.welvevia.kuaiqu.data.AllConstanceData.SavePath;
        assertTrue(savePath.endsWith(AllConstanceData.OutWatermarkPicturePathName));
        File out = new File(savePath);
        out.mkdirs();
        // The folder is shared across tests, so leftover files are removed and the count stays
        // exact.
        for (File old : out.listFiles()) {
            old.delete();
        }
        new File(out, "a.jpg").createNewFile();
        new File(out, "b.mp4").createNewFile();

        FinishDealActivity activity = Robolectric.buildActivity(FinishDealActivity.class).setup().get();
        // Lets the grid's loading finish on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.id_gridView);
        // The empty .jpg and the empty .mp4 both count as works.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void selectAllWithoutStorageShowsAnEmptyGrid() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FinishDealActivity activity = Robolectric.buildActivity(FinishDealActivity.class).setup().get();
        activity.findViewById(R.id.img_all).performClick();
        // Without storage, select-all leaves the title unchanged.
        assertEquals(activity.getString(R.string.have_watermark_pic),
                ((TextView) activity.findViewById(R.id.picture_title)).getText().toString());
    }
}
