/*
 * Shows the two camera options as checkboxes and writes each change to MyConfig as soon as a box
 * is toggled, so the Done button only closes the dialog.
 */
package com.syvolin.moutianshuiyinwang.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.ui.R;

/** The camera's settings: quick shutter and saving the plain picture too, kept in MyConfig. */
public class CameraSettingDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener holds the application context, so its writes do not need the activity to
        // stay attached.
        final Context context = getActivity().getApplicationContext();
        // The order must match the items of R.array.camera_setting_items: index 0 is quick
        // shutter, index 1 is saving the original.
        boolean[] checked = {MyConfig.getCameraSettingQuickShutter(context), MyConfig.getCameraSettingSaveOrigin(context)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.camera_setting)
                .setMultiChoiceItems(R.array.camera_setting_items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Any index other than 0 is taken as the save-original option.
                        if (which == 0) {
                            MyConfig.setCameraSettingQuickShutter(context, isChecked);
                        } else {
                            MyConfig.setCameraSettingSaveOrigin(context, isChecked);
                        }
                    }
                })
                .setPositiveButton(R.string.camera_setting_done, null)
                .create();
    }
}
