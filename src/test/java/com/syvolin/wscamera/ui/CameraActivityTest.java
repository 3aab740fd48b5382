/*
 * Drives the camera screen under Robolectric with a shadowed Camera whose takePicture hands back
 * the grey 640x480 JPEG built in setUp, so every shot yields a known picture. Each test opens the
 * activity through start, acts on views by clicks or by one-finger gestures from touch, and reads
 * the live Camera out of the container by reflection to check its parameters and focus requests.
 * Saved shots are found as .jpg files in the output folder and judged by their colour distance
 * from grey, so a mark burnt into a shot shows as a large distance. Values written through
 * MyConfig are expected to carry over between two activities within one test, as the flash test
 * checks.
 */
package com.syvolin.wscamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvolin.moutianshuiyinwang.camera.view.CameraContainer;
import com.syvolin.moutianshuiyinwang.camera.view.CameraView.FlashMode;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.template.TemplateStoreActivity;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar;
import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * colour checks depend on; the Config line installs Sensor for every Camera in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.Sensor.class)
public class CameraActivityTest {
    /**
     * A mid grey differs strongly from the red used for marks, so distance from it separates
     * marked pixels from plain ones.
     */
    private static final int GREY = Color.rgb(128, 128, 128);

    /** Robolectric's camera, handing the test's JPEG over as the picture the sensor takes. */
    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances itself; setUp fills it before
         * any activity opens the camera, and every camera in a test returns the same bytes.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback runs at once, inside the shutter click, with a null Camera; the
            // shutter and raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    private Application app;
    private File out;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Folder where finished pictures are expected; tests count the .jpg files directly inside
        // it and the ones in its .thumbnail subfolder.
        out = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
        // withoutStorageTheShotIsNotSaved later denies the two storage permissions again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Id 0 is a back camera at orientation 90 and id 1 a front camera at 270; the flash test
        // expects the switch button to open id 1.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GREY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 95 keeps the decoded shot close enough to grey for the under-30 distance check
        // on an unmarked corner.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Sensor.picture = jpeg.toByteArray();
    }

    /**
     * setup takes the activity through create, start and resume; idling the main looper for 300 ms
     * then runs callbacks posted with delays up to that long before the test inspects the screen.
     */
    private static CameraActivity start() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static Camera camera(CameraActivity activity) {
        // Reads the container's private mCameraView field and then that view's mCamera field; a
        // renamed field makes every caller fail with a reflection error.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity.findViewById(R.id.container), "mCameraView"), "mCamera");
    }

    /**
     * A single down, one move to (toX, toY) and an up, all with one timestamp; passing the same
     * start and end point gives a tap.
     */
    private static void touch(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The save button opens an AlertDialog list; the tests use item 0 for a text mark, 1 for a
     * mark from a picked picture and 2 for the template store.
     */
    private static void chooseWatermark(CameraActivity activity, int option) {
        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static void shutter(CameraActivity activity) {
        activity.findViewById(R.id.btn_shutter_camera).performClick();
        // Idles after the click so work the activity posts from the picture callback finishes
        // before the test looks at files and buttons.
        ShadowLooper.idleMainLooper();
    }

    private static File[] pictures(File dir) {
        // Only names ending in .jpg directly inside dir count, so the .thumbnail subfolder never
        // adds to the total.
        return dir.listFiles((d, name) -> name.endsWith(".jpg"));
    }

    /**
     * Sum of the absolute red, green and blue differences, from 0 to 765, ignoring alpha; for
     * example RED against GREY gives 127 + 128 + 128 = 383.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void openingPicksThePictureSizeAndShowsTheNewestThumbnail() throws Exception {
        // Two 20x20 thumbnails, blue and red, are saved under names made from their colour ints;
        // red gets the later modified time, so it is the one the screen should show.
        File thumbs = new File(out, ".thumbnail");
        thumbs.mkdirs();
        for (int color : new int[]{Color.BLUE, Color.RED}) {
            Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            thumb.eraseColor(color);
            File file = new File(thumbs, color + ".jpg");
            BitmapUtil.saveBitmap(thumb, thumbs.getPath(), file.getName());
            file.setLastModified(color == Color.RED ? 2000000000000L : 1000000000000L);
        }
        CameraActivity activity = start();
        assertEquals("480X640", ShadowToast.getTextOfLatestToast()); // no 1920x1080: the middle of 320x240, 640x480, 800x600
        // The toast puts 480 first while the chosen size's width is 640.
        assertEquals(640, camera(activity).getParameters().getPictureSize().width);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.btn_thumbnail)).getDrawable()).getBitmap();
        // A tolerance of 60 allows for JPEG loss in the small saved thumbnail.
        assertTrue(distance(Color.RED, shown.getPixel(10, 10)) < 60);
        activity.findViewById(R.id.btn_thumbnail).performClick();
        assertEquals(FinishedWatermarkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The supported sizes are changed on the first activity's camera parameters; the second
        // start is expected to pick 1920x1080 from this list.
        camera(activity).getParameters().set("picture-size-values", "1280x720,1920x1080,3264x2448,4000x3000");
        CameraActivity again = start();
        assertEquals("1080X1920", ShadowToast.getTextOfLatestToast());
        assertEquals(1920, camera(again).getParameters().getPictureSize().width);
    }

    @Test
    public void textMarkIsBurntIntoTheNormalShotWhereItWasMoved() throws Exception {
        // A red mark background makes the burnt-in mark stand far from grey in the saved picture.
        MyConfig.setDefaultWatermarkBackgroundColor(app, Color.RED);
        CameraActivity activity = start();
        chooseWatermark(activity, 0);
        // The text popup is a private field of the activity; typing into edtInput and pressing
        // sure builds the mark bitmap.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        ((EditText) popup.getContentView().findViewById(R.id.edtInput)).setText("MARK");
        popup.getContentView().findViewById(R.id.sure).performClick();
        ImgWaterMarkImageView mark = ((CameraContainer) activity.findViewById(R.id.container)).getWaterMarkImageView();
        assertTrue(mark.getWaterMarkBitmap() != null);
        PointF from = mark.getCenterPoint();
        // The mark is dragged by (30, 40); only the new y is checked, to within one pixel.
        touch(mark, from.x, from.y, from.x + 30, from.y + 40);
        PointF at = mark.getCenterPoint();
        assertEquals(from.y + 40, at.y, 1);

        // The first press only freezes the shot: the button shows the save text, cancel appears
        // and no file is written until the second press.
        shutter(activity);
        Button shutter = activity.findViewById(R.id.btn_shutter_camera);
        assertEquals(app.getString(R.string.save_name), shutter.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_shutter_cancel).getVisibility());
        assertEquals(0, pictures(out).length);
        shutter(activity);

        File[] saved = pictures(out);
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture has the mark view's width, so the mark's view coordinates are used
        // directly as pixel coordinates below.
        assertEquals(mark.getWidth(), result.getWidth());
        // The pixel under the moved mark's centre must be far from grey (over 150), while the
        // corner at (3, 3) stays near grey (under 30).
        assertTrue(distance(GREY, result.getPixel((int) at.x, (int) at.y)) > 150);
        assertTrue(distance(GREY, result.getPixel(3, 3)) < 30);
        // A thumbnail with the same file name is expected in .thumbnail, and the first broadcast
        // asks the media scanner to scan the file.
        assertTrue(new File(out, ".thumbnail/" + saved[0].getName()).exists());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // After saving, the shutter button is back to empty text and cancel is hidden again.
        assertEquals("", shutter.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_shutter_cancel).getVisibility());
        touch(mark, at.x, at.y, at.x + 20, at.y); // the mark moves again for the next shot
        assertEquals(at.x + 20, mark.getCenterPoint().x, 1);

        shutter(activity); // a shot left with cancel is not saved
        activity.findViewById(R.id.btn_shutter_cancel).performClick();
        // The count stays at the one file from the earlier save.
        assertEquals(1, pictures(out).length);
        assertEquals("", shutter.getText().toString());
    }

    @Test
    public void markFromPictureOrTemplateFollowsTheAlphaBarAndTouchesBesideItFocus() throws Exception {
        // A blue 200x100 JPEG serves as the picture the picker returns.
        File picture = TestPictures.write("mark.jpg", Color.BLUE, 200, 100);
        CameraActivity activity = start();
        chooseWatermark(activity, 1);
        // Option 1 starts a picker whose activity_tag extra is "camera"; its result carries the
        // chosen path as Shuiyin_Path inside the All_Shuiyin bundle.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("camera", pick.getStringExtra("activity_tag"));
        Bundle bundle = new Bundle();
        bundle.putString("Shuiyin_Path", picture.getPath());
        shadowOf(activity).receiveResult(pick, CameraActivity.RESULT_OK, new Intent().putExtra("All_Shuiyin", bundle));
        ImgWaterMarkImageView mark = ((CameraContainer) activity.findViewById(R.id.container)).getWaterMarkImageView();
        // The picked 200x100 picture is expected to be scaled to the configured mark height.
        assertEquals(MyConfig.getImgWatermarkHeight(), mark.getWaterMarkBitmap().getHeight());

        VerticalSeekBar bar = ((CameraContainer) activity.findViewById(R.id.container)).getVerticalAlphaSeekBar();
        // A tap at half the bar's height is expected to set an alpha strictly between 100 and 155,
        // which the mark's pixel alpha follows to within 3.
        touch(bar, 5, bar.getHeight() / 2f, 5, bar.getHeight() / 2f);
        int alpha = MyConfig.getDefaultWatermarkAlpha(app);
        assertTrue(alpha > 100 && alpha < 155);
        assertEquals(alpha, Color.alpha(mark.getWaterMarkBitmap().getPixel(1, 1)), 3);
        assertTrue(picture.delete()); // a mark whose file is gone stays as it is
        // A tap at a quarter height would pick another alpha, yet the mark's pixel alpha is
        // expected to stay where it was.
        touch(bar, 5, bar.getHeight() / 4f, 5, bar.getHeight() / 4f);
        assertEquals(alpha, Color.alpha(mark.getWaterMarkBitmap().getPixel(1, 1)), 3);

        // ShadowCamera records focus requests: a tap on the mark's centre must not ask for focus,
        // while a tap at (3, 3) beside it must.
        ShadowCamera camera = shadowOf(camera(activity));
        PointF center = mark.getCenterPoint();
        touch(mark, center.x, center.y, center.x, center.y);
        assertFalse(camera.hasRequestedAutoFocus());
        touch(mark, 3, 3, 3, 3);
        assertTrue(camera.hasRequestedAutoFocus());

        // Option 2 opens TemplateStoreActivity instead of a picker.
        chooseWatermark(activity, 2);
        assertEquals(TemplateStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickShutterFromTheLongPressSettingsSavesOnOnePressWithTheOriginal() throws Exception {
        CameraActivity activity = start();
        // A long press on the shutter opens the settings dialog; items 0 and 1 switch on quick
        // shutter and saving the original.
        activity.findViewById(R.id.btn_shutter_camera).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(settings).clickOnItem(0);
        shadowOf(settings).clickOnItem(1);
        assertTrue(MyConfig.getCameraSettingQuickShutter(app));
        assertTrue(MyConfig.getCameraSettingSaveOrigin(app));

        shutter(activity);
        // With both settings on, one press saves at once, writing two pictures but one thumbnail,
        // and the waiting view is hidden again afterwards.
        assertEquals(2, pictures(out).length); // the plain picture and the marked one
        assertEquals(1, pictures(new File(out, ".thumbnail")).length);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.waiting_view).getVisibility());
        shutter(activity);
        // A second press adds another pair, giving four.
        assertEquals(4, pictures(out).length);
    }

    @Test
    public void withoutStorageTheShotIsNotSaved() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Quick shutter makes the single press try to save, so the missing storage permission is
        // reached.
        MyConfig.setCameraSettingQuickShutter(app, true);
        CameraActivity activity = start();
        shutter(activity);
        // Only a toast containing the given text is expected, and nothing is written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        assertEquals(0, pictures(out).length);
    }

    @Test
    public void flashCycleIsKeptAcrossARestartAndTheOtherButtonsWork() throws Exception {
        // The controller is kept so the first activity can be paused, stopped and destroyed before
        // the second one opens the camera.
        ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class).setup();
        first.get().findViewById(R.id.btn_flash_mode).performClick(); // OFF -> AUTO
        assertEquals("auto", camera(first.get()).getParameters().getFlashMode());
        first.pause().stop().destroy();

        CameraActivity activity = start();
        CameraContainer container = activity.findViewById(R.id.container);
        // The second activity is expected to start in AUTO, read back from the stored setting.
        assertEquals(FlashMode.AUTO, container.getFlashMode());
        assertEquals("auto", camera(activity).getParameters().getFlashMode());
        // From AUTO each click moves to the next mode, ending back at AUTO, and each mode's
        // ordinal is stored through MyConfig.
        FlashMode[] cycle = {FlashMode.TORCH, FlashMode.ON, FlashMode.OFF, FlashMode.AUTO};
        for (FlashMode mode : cycle) {
            activity.findViewById(R.id.btn_flash_mode).performClick();
            assertEquals(mode, container.getFlashMode());
            assertEquals(mode.ordinal(), MyConfig.getDefaultFashMode(app));
        }

        activity.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Sizes of 16:9, 4:3 and 1:1 get a ratio label in front, while 1000x700 is listed bare.
        camera(activity).getParameters().set("picture-size-values", "1920x1080,1600x1200,960x960,1000x700");
        activity.findViewById(R.id.btn_other_setting).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "settingPopupWindow");
        ListView sizes = popup.getContentView().findViewById(R.id.picture_size_settings);
        String[] labels = {"(16:9)1920x1080", "(4:3)1600x1200", "(1:1)960x960", "1000x700"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], sizes.getAdapter().getItem(i));
        }
        // Choosing position 1 applies 1600x1200 to the camera and closes the settings popup.
        sizes.performItemClick(null, 1, 1);
        assertEquals(1600, camera(activity).getParameters().getPictureSize().width);
        assertFalse(popup.isShowing());

        // The back button finishes the activity.
        activity.findViewById(R.id.back_paizhao_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
