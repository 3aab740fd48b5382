/*
 * Installs one test picture and selects it in AblumActivity's grid. Confirming must share the
 * picture through a chooser whose send intent carries content URIs, and the review button must
 * open the preview screen. Native graphics mode lets the JPEG be really written and decoded.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AblumActivityTest {
    @Test
    public void sharesThePickedPicturesWithContentUris() throws Exception {
        TestPictures.install(TestPictures.write("a.jpg", Color.BLUE, 40, 30));
        AblumActivity album = Robolectric.buildActivity(AblumActivity.class).setup().get();
        ((GridView) album.findViewById(R.id.id_gridView)).getChildAt(1).performClick();

        album.findViewById(R.id.picture_sure).performClick();
        // The started intent is a chooser; the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Content URIs are required because file URIs can't be shared with other apps on newer
        // Android versions.
        assertEquals("content", uris.get(0).getScheme());

        album.findViewById(R.id.btn_review_images).performClick();
        assertEquals(PicturesPreviewActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }
}
