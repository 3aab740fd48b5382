/*
 * Builds an AlertDialog from a title, a message and up to two labelled buttons, all set through a
 * chained Builder. Nothing is shown until create is called. Each call to create or
 * createQuitDialog makes a new dialog from the values set so far, and the caller must show it.
 */
package com.syvolin.wscamera.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message dialog: a title, a message, a back button and an optional confirm button.
 * The buttons' listeners are called with the dialog; the dialog closes after each.
 */
public class AppQuitDialog {

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mBackText;
        private DialogInterface.OnClickListener mBackListener;
        private String mConfirmText;
        private DialogInterface.OnClickListener mConfirmListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
            mBackText = text;
            mBackListener = listener;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            mConfirmText = text;
            mConfirmListener = listener;
            return this;
        }

        /**
         * A button is added only when its text was set. A null listener still gives a button,
         * which then only closes the dialog.
         */
        public Dialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mMessage);
            if (mBackText != null) {
                // The back button takes the positive slot and confirm takes the negative one, so a
                // shared listener tells them apart by the which value it receives.
                builder.setPositiveButton(mBackText, mBackListener);
            }
            if (mConfirmText != null) {
                builder.setNegativeButton(mConfirmText, mConfirmListener);
            }
            return builder.create();
        }

        /**
         * Gives the same dialog as create.
         */
        public Dialog createQuitDialog() {
            return create();
        }
    }
}
