package com.syvolin.wscamera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvolin.wscamera.ui.R;

/** A small dialog with a spinner and a message, shown while work runs. */
public class WaitingProgressDialog {
    public static Dialog createWaitingProgressDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.waiting_progress_dialog, null);
        ((TextView) view.findViewById(R.id.waiting_message)).setText(message);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }
}
