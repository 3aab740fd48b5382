package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectOriginalPicturesActivityTest {
    @Test
    public void twoPhotosPickedAndConfirmedOpenImgMain() throws Exception {
        File a = TestPictures.write("a.jpg", Color.BLUE, 400, 300);
        File b = TestPictures.write("b.jpg", Color.GREEN, 300, 400);
        TestPictures.install(a, b);
        SelectOriginalPicturesActivity picker = Robolectric.buildActivity(SelectOriginalPicturesActivity.class,
                new Intent().putExtra("actvity_tag", "from_img")).setup().get();
        GridView grid = picker.findViewById(R.id.id_gridView);
        grid.getChildAt(1).performClick(); // 0 is the camera tile
        grid.getChildAt(2).performClick();
        Button sure = picker.findViewById(R.id.picture_sure);
        assertEquals(picker.getString(R.string.done_name) + "(2)", sure.getText().toString());

        sure.performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImgMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new HashSet<String>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<String>(next.getBundleExtra("All").getStringArrayList("AllSelected")));

        ImgMainActivity main = Robolectric.buildActivity(ImgMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(((ImageView) main.findViewById(R.id.imgview_src)).getDrawable());
    }
}
