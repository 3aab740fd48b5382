/*
 * Builds an ACTION_SEND chooser for one file. Builder collects the activity, MIME type, stream URI
 * and chooser title; build() wraps them in a Share2; shareBySystem() reads them back to start the
 * chooser.
 */
package com.welvevia.kuaiqu.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Sends one file to the system share sheet with ACTION_SEND. */
public class Share2 {
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mBuilder.contentType);
        intent.putExtra(Intent.EXTRA_STREAM, mBuilder.shareFileUri);
        // The read grant lets the app the user picks open the content URI, such as one from the
        // app's FileProvider, which it could not read otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mBuilder.activity.startActivity(Intent.createChooser(intent, mBuilder.title));
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Used when setContentType is never called, so any app that accepts a stream is offered.
         */
        private String contentType = "*/*";
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
