/*
 * Tests the permission and folder helpers that MenuMainActivity inherits. A denied write request
 * raises a counter stored per context, and MyConfig and PermissionUtils read and write the same
 * counter. prepareWSCameraFolder must create every app folder and copy the bundled templates into
 * the template folder.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {
    /**
     * Two denials, matching the two-entry permission array passed alongside.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void aCountedDenialIsSeenByTheNextCheck() {
        MenuMainActivity activity = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        assertEquals(0, PermissionUtils.getWritePermissionFailCount(activity));

        // Without a grant the check returns false and, with true, starts the request that the next
        // line answers.
        assertFalse(activity.haveGetPermissionForWrite(101, true));
        // Passing the activity's own permissions array keeps the answer matched to what was asked.
        activity.onRequestPermissionsResult(101, activity.permissions, DENIED);
        assertEquals(1, PermissionUtils.getWritePermissionFailCount(activity));

        // The launcher's "not now" button writes through MyConfig; the same counter reads it.
        MyConfig.setRejectPermissionCount(activity, 0);
        assertEquals(0, PermissionUtils.getWritePermissionFailCount(activity));
    }

    @Test
    public void prepareWSCameraFolderCreatesTheAppFolders() throws Exception {
        MenuMainActivity activity = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        activity.prepareWSCameraFolder();
        for (String name : new String[]{AllConstanceData.OutWatermarkPicturePathName, AllConstanceData.ImageTempPathName,
                AllConstanceData.VideoPathName, AllConstanceData.FontTypeFacePathName,
                AllConstanceData.FontOfficialTypeFacePathName, AllConstanceData.TemplatePathName}) {
            // The folder name is the assertion message, so a failure shows which folder is
            // missing.
            assertTrue(name, new File(AllConstanceData.getNamePath(name)).isDirectory());
        }
        // The bundled templates are copied into the template folder.
        String[] templates = activity.getAssets().list("template");
        // Guards against an empty asset folder, which would let the loop below pass without
        // checking anything.
        assertTrue(templates.length > 0);
        for (String template : templates) {
            assertTrue(template, new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName), template).isFile());
        }
    }
}
