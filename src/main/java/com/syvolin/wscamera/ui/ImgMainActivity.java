/*
 * Shows one or more chosen photos, or a random built-in picture, over a blurred copy of
 * themselves, and lets the user place and restyle a text, picture or template watermark on top. On
 * save it stamps that watermark into every chosen image through FFmpeg commands. onCreate collects
 * paths into mListImgFiles, and initViews wires the controls and calls initMainView, which posts a
 * 50 ms delayed message. mHander then sizes the overlay view from mSrcImage, whose width and
 * height stay zero until layout has run. The watermark bitmap lives in mRightShuiyinImg and is
 * rebuilt from the MyConfig settings whenever its type, alpha or source changes, while saving runs
 * MyImgsProcessTask, whose doInBackground fills three index-aligned lists that saveCurrentBitmap
 * reads for each image in turn.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.moutianshuiyinwang.adapter.HorizontalListViewAdapter;
import com.syvolin.moutianshuiyinwang.camera.utils.FileOperateUtil;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.template.CustomizeMainActivity;
import com.syvolin.moutianshuiyinwang.template.TemplateStoreActivity;
import com.syvolin.moutianshuiyinwang.ui.view.HorizontalListView;
import com.syvolin.moutianshuiyinwang.ui.view.ImgWaterMarkImageView;
import com.syvolin.moutianshuiyinwang.ui.view.VerticalSeekBar;
import com.syvolin.moutianshuiyinwang.ui.view.WaterMarkPosition;
import com.syvolin.moutianshuiyinwang.ui.view.WatermarkSettingPopupWindow;
import com.syvolin.moutianshuiyinwang.utils.BitmapUtil;
import com.syvolin.moutianshuiyinwang.utils.DpiHelper;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.moutianshuiyinwang.utils.MD5Config;
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.utils.SecurityUtil;
import com.syvolin.wscamera.utils.KuaiquConfig;
import com.syvolin.wscamera.utils.UriUtil;
import com.syvolin.wscamera.view.AppQuitDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own uncaught-exception handler through MyCatchException (registered in onCreate), as
 * the click and long-click listener for its buttons, and as the callback target of the watermark
 * settings popup through onClickPopupWindow.
 */
public class ImgMainActivity extends MyCatchException implements android.view.View.OnClickListener, View.OnLongClickListener, WatermarkSettingPopupWindow.MyPopupWindowListenerInterface {

    private Context mContext;
    private Button mButtonImage;
    private Button mButtonSave;
    private ImageView mOriginalPictureButton;
    private ImageButton mWatermarkButton;
    private ImgWaterMarkImageView mWaterMarkImageView;
    private ImageView mBackgroundLayout;
    private GifImageView mSrcImage;
    /**
     * Its progress is the watermark alpha; it starts at the stored alpha and writes back to
     * MyConfig only when the finger lifts.
     */
    private VerticalSeekBar verticalAlphaSeekBar;// 透明度seekbar

    /**
     * Read only by the camera-result branch of onActivityResult, as the file to decode and show.
     */
    private String mStringCameraImgPathName = "";
    /**
     * Paths of the chosen original pictures, in selection order; onCreate may replace it with the
     * list from the launching intent, the pictures strip removes entries on long press, and the
     * save task processes every entry.
     */
    private ArrayList<String> mListImgFiles = new ArrayList<String>();

    /**
     * Built-in pictures, one of which is picked at random as the preview when no original has been
     * chosen.
     */
    private int[] mDefaultImg = new int[]{
            R.drawable.b1, R.drawable.b3, R.drawable.b4};

    private WaterMarkPosition mWaterMarkPosition = null;
    /**
     * Index into mListImgFiles of the picture last loaded by setPreviewView or initMainView.
     */
    private int selectedPos = 0;// 当前显示第几张图片到屏幕上

    /**
     * Downscaled decode of the previewed picture; its width-to-height ratio decides how the
     * watermark overlay is sized against mSrcImage.
     */
    private Bitmap mFirstLoadedImg = null;// 原始图像经过缩放后的图片
    private Bitmap mBlurBackgroundImg = null;// 模糊后的背景图像
    private Bitmap mLeftBottomImg = null;
    /**
     * Current watermark bitmap, handed to the overlay view and the watermark button;
     * saveCurrentBitmap reads the watermark back from the overlay view.
     */
    private Bitmap mRightShuiyinImg = null;

    /**
     * Pixel size of the thumbnail that the handler and setPreviewView draw on the originals
     * button; initMainView uses MyConfig.BOTTOM_SQURE_WIDTH and BOTTOM_SQURE_HEIGHT instead.
     */
    public int ORIGINAL_BUTTON_WIDTH = 400;
    public int ORIGINAL_BUTTON_HEIGHT = 400;
    /**
     * Request code for the watermark picture picker; onActivityResult matches it together with
     * RESULT_OK.
     */
    public int LOAD_FROM_GALLERY = 0;
    /**
     * Request codes for the template store and the custom template editor; both results go through
     * setTemplateBitmapForWatermark.
     */
    public int LOAD_TEMPLATE = 3;
    public int LOAD_DEFINE_TEMPLATE = 4;// 自定义
    /**
     * Request code checked by the camera branch of onActivityResult.
     */
    private int RESULT_CAMERA_IMAGE = 101;
    /**
     * Soft-referenced downscaled pictures keyed by MD5Config.generatePassword of the path, so
     * memory pressure can clear them and getFirstLoadingImg then decodes again; created lazily on
     * first use and dropped in onDestroy.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = null;

    /**
     * Progress dialog of the running save task; each new task replaces it, and onPause dismisses
     * it.
     */
    private ProgressDialog pdialog;

    // 需要保存这些数据，转移水印设置到原始图片尺寸
    private ArrayList<Double> m_fImgZoomScale = new ArrayList<Double>();
    /**
     * Per-picture preview-to-original zoom factor and width-to-height ratio; index i belongs to
     * entry i of the list that was saved.
     */
    private ArrayList<Double> m_fImgWidthDivHeight = new ArrayList<Double>();
    /**
     * Watermark centre in each original picture's own pixel coordinates, indexed the same way as
     * the two lists above.
     */
    private ArrayList<PointF> m_pfImgMarkCenter = new ArrayList<PointF>();

    /**
     * Message codes for mHander: DEFAULT when a built-in picture is shown, SELECTED when chosen
     * pictures exist.
     */
    private int UI_UPDATE_DEFAULT = 1;
    private int UI_UPDATE_SELECTED = 2;
    /**
     * Whichever popup is currently up, the pictures strip or the watermark settings; the back key
     * and onPause dismiss it.
     */
    private PopupWindow popupWindow;


    /**
     * Latest alpha progress from the vertical seek bar, written on every change and persisted only
     * when tracking stops.
     */
    int current = 0;
    SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only records the value; rebuilding the watermark on every step is left to the
            // release callback set in initViews.
            current = progress;
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; both branches
     * fit the overlay view to the picture as mSrcImage shows it and put the watermark back on it.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Built-in picture case: it blurs the picture to screen size for the background,
            // thumbnails it onto the originals button, and sizes the overlay by height alone
            // whatever the picture's shape.
            if (msg.what == UI_UPDATE_DEFAULT) {
                // 第一次从主界面转到原图处理界面启动线程
                Bitmap temp = BitmapUtil.blur(ImgMainActivity.this,
                        mFirstLoadedImg, MyConfig.getScreenWidth(ImgMainActivity.this),
                        MyConfig.getScreenHeight(ImgMainActivity.this));

                // 修改背景图片
                mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), temp));

                mOriginalPictureButton
                        .setImageBitmap(ThumbnailUtils.extractThumbnail(
                                mFirstLoadedImg, ORIGINAL_BUTTON_WIDTH,
                                ORIGINAL_BUTTON_HEIGHT));

                mSrcImage.setImageBitmap(mFirstLoadedImg);

                int _size = mListImgFiles.size();

                mWaterMarkImageView.setFramePadding(0);

                // Scale that fits the picture to the view height. Example: mSrcImage 1080x1200 and
                // a 600x800 picture give ratio 1.5 and an overlay of 900x1200, and the centre x
                // becomes 540 - 90 = 450, half the overlay width.
                double _ratio = ((double) mSrcImage.getHeight()) / mFirstLoadedImg.getHeight();
                int _width = (int) (mFirstLoadedImg.getWidth() * _ratio);

                ViewGroup.LayoutParams layoutParams = mWaterMarkImageView.getLayoutParams();
                layoutParams.height = mSrcImage.getHeight();
                layoutParams.width = _width;
                mWaterMarkImageView.setLayoutParams(layoutParams);

                PointF _pointFCenter = new PointF();
                _pointFCenter.x = mSrcImage.getWidth() / 2 - (mSrcImage.getWidth() - _width) / 2;
                _pointFCenter.y = mSrcImage.getHeight() / 2;

                mWaterMarkImageView.setCenterPoint(_pointFCenter);

                // With no chosen pictures the watermark is regenerated from MyConfig; otherwise
                // the bitmap built in initMainView is reused.
                if (_size == 0) {
                    mRightShuiyinImg = doWatermarkImg();
                }

                mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);
                mWaterMarkImageView.setVisibility(View.VISIBLE);
                mWaterMarkImageView.setEditable(true);
                mWaterMarkImageView.invalidate();

            } else if (msg.what == UI_UPDATE_SELECTED) {
                // Shows the last entry of the list: with more than one entry it is loaded through
                // the cache, and with exactly one, mFirstLoadedImg already holds it because
                // initMainView loaded index 0.
                int _size = mListImgFiles.size();
                PointF _pointFCenter = new PointF();
                ViewGroup.LayoutParams layoutParams = mWaterMarkImageView.getLayoutParams();
                Bitmap temp = mFirstLoadedImg;

                if (_size > 1) {
                    try {
                        temp = getFirstLoadingImg(mListImgFiles.get(_size - 1));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Bitmap blurBitmap = BitmapUtil.blur(ImgMainActivity.this, temp,
                        MyConfig.getScreenWidth(ImgMainActivity.this),
                        MyConfig.getScreenHeight(ImgMainActivity.this));
                mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), blurBitmap));

                mOriginalPictureButton.setImageBitmap(ThumbnailUtils.extractThumbnail(
                                temp, ORIGINAL_BUTTON_WIDTH, ORIGINAL_BUTTON_HEIGHT));

                // Shown from the file as a drawable so a GIF plays as a GifDrawable; the
                // downscaled bitmap is used only when the list is empty.
                if (_size > 0) {
                    try {
                        mSrcImage.setImageDrawable(getDrawableByPath(mListImgFiles.get(_size - 1)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mSrcImage.setImageBitmap(temp);
                }

                // Pictures wider than the view, by aspect ratio, fit the width and are centred
                // vertically, while others fit the height. Example: a 2000x1000 picture in a
                // 1080x1920 view gives ratio 0.54 and an overlay of 1080x540, and the centre y
                // becomes 960 - 690 = 270, half the overlay height.
                if ((double) temp.getWidth() / temp.getHeight() > (double) mSrcImage.getWidth() / mSrcImage.getHeight()) {
                    double _ratio = ((double) mSrcImage.getWidth()) / temp.getWidth();
                    int _height = layoutParams.height = (int) (temp.getHeight() * _ratio);
                    layoutParams.width = mSrcImage.getWidth();
                    mWaterMarkImageView.setLayoutParams(layoutParams);
                    _pointFCenter.x = mSrcImage.getWidth() / 2;
                    _pointFCenter.y = mSrcImage.getHeight() / 2 - (mSrcImage.getHeight() - _height) / 2;
                } else {
                    double _ratio = ((double) mSrcImage.getHeight()) / temp.getHeight();
                    int _width = (int) (temp.getWidth() * _ratio);
                    layoutParams.height = mSrcImage.getHeight();
                    layoutParams.width = _width;
                    mWaterMarkImageView.setLayoutParams(layoutParams);
                    _pointFCenter.x = mSrcImage.getWidth() / 2 - (mSrcImage.getWidth() - _width) / 2;
                    _pointFCenter.y = mSrcImage.getHeight() / 2;
                }

                mWaterMarkImageView.setCenterPoint(_pointFCenter);
                mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);
                mWaterMarkImageView.setFramePadding(0);// 设置虚线的padding
                mWaterMarkImageView.setVisibility(View.VISIBLE);
                mWaterMarkImageView.setEditable(true);
                mWaterMarkImageView.invalidate();
            }
        }
    };
    /**
     * Rating dialog shown by showDialog; each of its buttons dismisses it and sets this field back
     * to null.
     */
    private Dialog dialog = null;

    /**
     * Returns a GifDrawable for paths ending in ".gif" (the test is case-sensitive) so animation
     * is kept, a platform-decoded drawable for any other path, and null when the file does not
     * exist; the IOException comes from the GifDrawable constructor.
     */
    public Drawable getDrawableByPath(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            if(path.endsWith(".gif")){
                return new GifDrawable(file);
            }else {
                return Drawable.createFromPath(path);
            }
        }else{
            return null;
        }
    }

    /**
     * Passes only a logged-in VIP user whose rules, decrypted with the user's web token, grant
     * hasVipVideoWatermark; each refusal shows its own toast and returns false.
     */
    private boolean adjustUserRules() {
        if (!LoginUserManager.isLogin()) {
            Toast.makeText(this, R.string.need_to_login,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!LoginUserManager.isVIP()) {
            Toast.makeText(this, R.string.need_to_vip,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(
                    LoginUserManager.getLogingUser().getRules(),
                    LoginUserManager.getLogingUser().getWebToken()))) {
                Toast.makeText(this, R.string.need_to_vip_rules,
                        Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Back dismisses a showing popup and otherwise closes the screen; returning true keeps the
     * default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Input comes either as a single VIEW intent whose URI resolves to a file path, or as the
     * "AllSelected" list inside the "All" bundle extra; a URI that resolves to no path leaves the
     * list empty, which sends initMainView to the built-in picture.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.title_white(this);
        // Every thread without its own handler now reports uncaught exceptions to this activity,
        // which takes on that role through MyCatchException.
        Thread.setDefaultUncaughtExceptionHandler(this);

        if (getIntent() != null) {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                String pathCameraImage = UriUtil.getAbsolutePathFromUri(this, getIntent().getData());

                if (pathCameraImage != null) {
                    mListImgFiles.add(pathCameraImage);
                }

            } else {
                Bundle bundle = getIntent().getBundleExtra("All");

                if (bundle != null) {
                    mListImgFiles = bundle.getStringArrayList("AllSelected");
                }
            }
        }

        // mContext must be set before initViews, because initMainView and doWatermarkImg, reached
        // from there, read settings through mContext.
        mContext = this;
        initViews();
    }

    /**
     * Nothing happens when the returned intent is null, even with RESULT_OK; each branch requires
     * RESULT_OK and its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            if (resultCode == Activity.RESULT_OK
                    && requestCode == RESULT_CAMERA_IMAGE) {
                // Camera result: decodes the stored path at full size and centres the overlay in
                // mSrcImage without resizing it.
                mFirstLoadedImg = BitmapFactory
                        .decodeFile(mStringCameraImgPathName);
                try {
                    mSrcImage.setImageDrawable(getDrawableByPath(mStringCameraImgPathName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PointF _pointFCenter = new PointF();
                _pointFCenter.x = mSrcImage.getWidth() / 2;
                _pointFCenter.y = mSrcImage.getHeight() / 2;

                mWaterMarkImageView.setCenterPoint(_pointFCenter);
                mWaterMarkImageView.setVisibility(View.VISIBLE);

            } else if (requestCode == LOAD_FROM_GALLERY && resultCode == Activity.RESULT_OK) {

                // 在相册中选择
                MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_PICTURE);

                // Picture watermark chosen: type and path are stored so that doWatermarkImg and
                // scrollMakeBitmapAlpah can rebuild it later. The picture is then scaled to the
                // stored watermark height keeping its ratio, so a 300x100 image at height 80
                // becomes 240x80, and the stored alpha is applied.
                String watermarkPath = intent.getBundleExtra("All_Shuiyin").getString("Shuiyin_Path");
                MyConfig.setDefaultWatermarkPath(ImgMainActivity.this, watermarkPath);

                Bitmap temp = BitmapFactory.decodeFile(watermarkPath);
                double _widthDivHeight = (double) temp.getWidth() / temp.getHeight();

                mRightShuiyinImg = ThumbnailUtils.extractThumbnail(temp,
                        (int) (MyConfig.getImgWatermarkHeight() * _widthDivHeight), MyConfig.getImgWatermarkHeight());

                mRightShuiyinImg = ImageUtil.getTransparentBitmap(mRightShuiyinImg, MyConfig.getDefaultWatermarkAlpha(this));// 在画中心根据alpha变更透明度
                mWatermarkButton.setImageBitmap(mRightShuiyinImg);

                PointF _pointFCenter = new PointF();
                ViewGroup.LayoutParams layoutParams = mWaterMarkImageView.getLayoutParams();
                mSrcImage.setImageBitmap(mFirstLoadedImg);

                double _rateImage = (double) mFirstLoadedImg.getWidth() / mFirstLoadedImg.getHeight();
                double _rateSrc = (double) mSrcImage.getWidth() / mSrcImage.getHeight();
                // The watermark centre becomes fractions of the old overlay size, which are then
                // multiplied by the new overlay size so the mark keeps its relative place; a
                // centre of (450, 600) in a 900x1200 overlay gives 0.5 and 0.5.
                PointF _markCenter = mWaterMarkImageView.getCenterPoint();

                double _x = (double) _markCenter.x / mWaterMarkImageView.getWidth();
                double _y = (double) _markCenter.y / mWaterMarkImageView.getHeight();

                // The new coordinates are written into the object returned by getCenterPoint and
                // then passed back through setCenterPoint.
                _pointFCenter = mWaterMarkImageView.getCenterPoint();
                if (_rateImage > _rateSrc) {
                    double _ratio = (double) mSrcImage.getWidth() / mFirstLoadedImg.getWidth();
                    int _height = layoutParams.height = (int) (mFirstLoadedImg.getHeight() * _ratio);
                    layoutParams.width = mSrcImage.getWidth();
                    mWaterMarkImageView.setLayoutParams(layoutParams);
                    _pointFCenter.x = (float) (_x * mSrcImage.getWidth());
                    _pointFCenter.y = (float) (_y * _height);
                } else {
                    double _ratio = (double) mSrcImage.getHeight() / mFirstLoadedImg.getHeight();
                    int _width = (int) (mFirstLoadedImg.getWidth() * _ratio);
                    layoutParams.height = mSrcImage.getHeight();
                    layoutParams.width = _width;
                    mWaterMarkImageView.setLayoutParams(layoutParams);
                    _pointFCenter.x = (float) (_x * _width);
                    _pointFCenter.y = (float) (_y * mSrcImage.getHeight());
                }

                mWaterMarkImageView.setCenterPoint(_pointFCenter);
                mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);
                mWaterMarkImageView.setFramePadding(0);// 设置虚线的padding
                mWaterMarkImageView.setVisibility(View.VISIBLE);
                mWaterMarkImageView.setEditable(true);
                mWaterMarkImageView.invalidate();

            } else if (requestCode == LOAD_TEMPLATE && resultCode == Activity.RESULT_OK) {
                // Both template activities return the rendered watermark as a file path under
                // "bitmapPath".
                String path = intent.getStringExtra("bitmapPath");
                setTemplateBitmapForWatermark(path);

            } else if (requestCode == LOAD_DEFINE_TEMPLATE && resultCode == Activity.RESULT_OK) {
                String path = intent.getStringExtra("bitmapPath");
                setTemplateBitmapForWatermark(path);

            }
        }
    }

    /**
     * Stores the template type and path, so doWatermarkImg picks the same file later, and shows
     * the decoded file as is, without the alpha pass that doWatermarkImg and scrollMakeBitmapAlpah
     * apply.
     */
    private void setTemplateBitmapForWatermark(String path) {
        MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_TEMPLATE);
        MyConfig.setDefaultWatermarkPath(ImgMainActivity.this, path);
        mRightShuiyinImg = BitmapFactory.decodeFile(path);
        mWatermarkButton.setImageBitmap(mRightShuiyinImg);
        mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);
        mWaterMarkImageView.setFramePadding(0);// 设置虚线的padding
        mWaterMarkImageView.setVisibility(View.VISIBLE);
        mWaterMarkImageView.setEditable(true);
        mWaterMarkImageView.invalidate();
    }

    /**
     * Frees the bitmaps this activity holds. Before freeing the watermark it applies the overlay's
     * matrix at scale 1.0 and stores the resulting height, which doWatermarkImg and the picture
     * branch of onActivityResult use as the target height next time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFirstLoadedImg != null) {
            mFirstLoadedImg.recycle();
            mFirstLoadedImg = null;
        }
        if (mBlurBackgroundImg != null) {
            mBlurBackgroundImg.recycle();
            mBlurBackgroundImg = null;
        }

        if (mLeftBottomImg != null) {
            mLeftBottomImg.recycle();
            mLeftBottomImg = null;
        }

        if (mRightShuiyinImg != null) {
            Matrix _matrix = mWaterMarkImageView.getWaterMarkMatrix(1.0f);
            if (mRightShuiyinImg.getWidth() > 0 && mRightShuiyinImg.getHeight() > 0) {
                Bitmap bitmapTemp = Bitmap.createBitmap(mRightShuiyinImg, 0, 0,
                        mRightShuiyinImg.getWidth(),
                        mRightShuiyinImg.getHeight(), _matrix, true);
                if (bitmapTemp != null) {
                    MyConfig.setImgWatermarkHeight(bitmapTemp.getHeight());
                    bitmapTemp.recycle();
                }
            }
            mRightShuiyinImg.recycle();
            mRightShuiyinImg = null;
        }
        imageCache = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Opens the original-picture picker, passing the current list under "IMG"/"IMGLIST" when it is
     * non-empty; it is started without a request code, so no result comes back to
     * onActivityResult.
     */
    private void startSelectOriginalPicturesActivity() {
        Intent _intentImg = new Intent(this, SelectOriginalPicturesActivity.class);
        if (mListImgFiles.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("IMGLIST", mListImgFiles);
            _intentImg.putExtra("IMG", bundle);
        }

        _intentImg.putExtra("actvity_tag", "from_img");
        startActivity(_intentImg);
    }

    /**
     * Switches the preview to entry pos: it reloads the downscaled picture through the cache,
     * rebuilds blur and thumbnail, refits the overlay with the same width-or-height rule as
     * mHander, and carries the watermark over at the same relative position.
     */
    public synchronized void setPreviewView(int pos) {
        selectedPos = pos;
        try {
            mFirstLoadedImg = getFirstLoadingImg(mListImgFiles.get(pos));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap blur = BitmapUtil.blur(ImgMainActivity.this, mFirstLoadedImg,
                MyConfig.getScreenWidth(ImgMainActivity.this),
                MyConfig.getScreenHeight(ImgMainActivity.this));
        mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blur));
        mOriginalPictureButton.setImageBitmap(ThumbnailUtils.extractThumbnail(
                mFirstLoadedImg, ORIGINAL_BUTTON_WIDTH, ORIGINAL_BUTTON_HEIGHT));

        PointF markCenter = mWaterMarkImageView.getCenterPoint();
        // The fractions are taken from the overlay's current size, before it is refitted to the
        // new picture.
        double _x = (double) markCenter.x / mWaterMarkImageView.getWidth();
        double _y = (double) markCenter.y / mWaterMarkImageView.getHeight();
        try {
            mSrcImage.setImageDrawable(getDrawableByPath(mListImgFiles.get(pos)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        PointF _pointFCenter = new PointF();
        ViewGroup.LayoutParams layoutParams = mWaterMarkImageView.getLayoutParams();
        double _rateImage = (double) mFirstLoadedImg.getWidth()
                / mFirstLoadedImg.getHeight();
        double _rateSrc = (double) mSrcImage.getWidth() / mSrcImage.getHeight();
        _pointFCenter = mWaterMarkImageView.getCenterPoint();
        if (_rateImage > _rateSrc) {
            double _ratio = (double) mSrcImage.getWidth()
                    / mFirstLoadedImg.getWidth();
            int _height = layoutParams.height = (int) (mFirstLoadedImg
                    .getHeight() * _ratio);
            layoutParams.width = mSrcImage.getWidth();
            mWaterMarkImageView.setLayoutParams(layoutParams);
            _pointFCenter.x = (float) (_x * mSrcImage.getWidth());
            _pointFCenter.y = (float) (_y * _height);

        } else {

            double _ratio = (double) mSrcImage.getHeight()
                    / mFirstLoadedImg.getHeight();
            int _width = (int) (mFirstLoadedImg.getWidth() * _ratio);
            layoutParams.height = mSrcImage.getHeight();
            layoutParams.width = _width;
            mWaterMarkImageView.setLayoutParams(layoutParams);

            _pointFCenter.x = (float) (_x * _width);
            _pointFCenter.y = (float) (_y * mSrcImage.getHeight());
        }

        mWaterMarkImageView.setCenterPoint(_pointFCenter);
        mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);// 拿到当前设置的数据
        mWaterMarkImageView.invalidate();

    }

    /**
     * Returns the downscaled bitmap for path from imageCache: the first call creates the map, a
     * missing key decodes and stores, a key whose soft reference was cleared decodes again and
     * replaces the entry, and otherwise the cached bitmap comes back.
     */
    public Bitmap getFirstLoadingImg(String path) throws IOException {
        String cacheKey = MD5Config.generatePassword(path);
        if (imageCache == null) {
            imageCache = new HashMap<String, SoftReference<Bitmap>>();
            SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(BitmapUtil.revitionImageSize(path));
            imageCache.put(cacheKey, bitmap);
            return bitmap.get();
        } else {
            if (!imageCache.containsKey(cacheKey)) {
                Bitmap _temp = BitmapUtil.revitionImageSize(path);
                SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(_temp);
                imageCache.put(cacheKey, bitmap);
                return _temp;
            } else {
                Bitmap pBitmap = imageCache.get(cacheKey).get();
                if (pBitmap == null) {

                    Bitmap _temp = BitmapUtil.revitionImageSize(path);
                    SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(_temp);
                    imageCache.put(cacheKey, bitmap);

                    return _temp;
                } else {
                    return pBitmap;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Dismisses the progress dialog and any popup whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (pdialog != null) {
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }
        if (popupWindow != null) {

            popupWindow.dismiss();
        }

    }

    /**
     * Dispatches by view id: the originals button opens the picker when nothing is chosen and the
     * pictures strip otherwise, the watermark button offers an options list, and save starts
     * processing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_load_img) {
            finish();
        } else if (v.getId() == R.id.img_xiangce) {
            if (mListImgFiles.size() <= 0) {
                startSelectOriginalPicturesActivity();

            } else {
                popupWindow = null;
                popupWindow = showPicturesPopupWindow(mContext, R.layout.popup_window_xiangce, R.drawable.xiangce_bg);
                // The strip is anchored to the originals button, shifted 30 px left and up by two
                // and a half button heights.
                popupWindow.showAsDropDown(mOriginalPictureButton, -30, -(int) (mOriginalPictureButton.getHeight() * 2.5));
                // The long-press tip appears until the stored count reaches Long_Pressed_Max,
                // which rises by one each time the tip is shown.
                if (MyConfig.getLongPressedListItemCount(this) < MyConfig.Long_Pressed_Max) {
                    Toast.makeText(this, getResources().getString(R.string.long_press_list_item_cancel), Toast.LENGTH_LONG).show();
                    MyConfig.setLongPressedListItemCount(this, MyConfig.getLongPressedListItemCount(this) + 1);
                }

            }

        } else if (v.getId() == R.id.img_shuiyin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index of the tapped entry of R.array.options goes to
                    // handleOptionItemSelected.
                    handleOptionItemSelected(which);
                }
            });
            builder.show();
        } else if (v.getId() == R.id.btn_save_share) {
            if (mListImgFiles.size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.press_downleft_select_original), Toast.LENGTH_SHORT).show();
            } else {
                // showWarmNote may block the save and show the rating dialog instead; the task
                // then starts only on a later tap.
                if (!showWarmNote()) {
                    return;

                }
                // The task reads the preview view sizes and the watermark position at the moment
                // it runs.
                new MyImgsProcessTask(this).execute(mListImgFiles);
            }
        }

    }


    /**
     * 显示请求评分的dialog
     */
    protected void showDialog() {
        // Five stars stores the comment flag as 1 and opens the app's store listing through a VIEW
        // intent, with a toast when no store app can handle it; cancel only closes the dialog.
        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.comment_title));
        builder.setMessage(this.getResources().getString(R.string.comment_message));
        builder.setBackButton(this.getResources().getString(R.string.comment_5stars), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                KuaiquConfig.setImgHaveComment(ImgMainActivity.this, 1);
                ImgMainActivity.this.dialog.dismiss();
                ImgMainActivity.this.dialog = null;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syvolin.wscamera.ui"));
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(ImgMainActivity.this.getApplicationContext(), R.string.no_market_installed, Toast.LENGTH_SHORT).show();
                }
            }

        });
        builder.setConfirmButton(this.getResources().getString(R.string.comment_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                ImgMainActivity.this.dialog.dismiss();
                ImgMainActivity.this.dialog = null;
            }
        });
        dialog = builder.createQuitDialog();
        dialog.show();
    }

    /**
     * Lets a save through while the stored save count is at most 2, raising it by one. For
     * example, a stored 2 becomes 3 and passes; the next save, at 3, then needs the comment flag,
     * or it shows the rating dialog and returns false.
     */
    private boolean showWarmNote() {
        int _saveTime = KuaiquConfig.getImgSaveTime(this);
        if (_saveTime <= 2) {
            KuaiquConfig.setImgSaveTime(this, ++_saveTime);
            return true;
        } else {
            boolean isComment = KuaiquConfig.getImgHaveComment(this);
            if (isComment) {
                return isComment;
            } else {
                showDialog();
                return false;
            }
        }
    }

    /**
     * Option 0 opens the text watermark settings popup with this activity as its listener, 1 opens
     * the watermark picture picker and 2 opens the template store; any other index does nothing.
     */
    private void handleOptionItemSelected(int position) {
        switch (position) {
            case 0:
                popupWindow = null;
                popupWindow = new WatermarkSettingPopupWindow().init(mContext, R.layout.popup_window_shuiyin, R.drawable.shuiyin_bg);
                // The listener is attached after the popup is shown, and this tip counts up to
                // Long_Pressed_Max like the one for the pictures strip.
                popupWindow.showAtLocation(mOriginalPictureButton, Gravity.CENTER, 0, -120);
                ((WatermarkSettingPopupWindow) popupWindow).setMyPopupWindowListenerInterface(this);
                if(MyConfig.getLongPressedCount(this)<MyConfig.Long_Pressed_Max){
                    Toast.makeText(this, getResources().getString(R.string.long_press_select_pics), Toast.LENGTH_LONG).show();
                    MyConfig.setLongPressedCount(this,MyConfig.getLongPressedCount(this)+1);
                }
                break;

            case 1:
                Intent _showIntent = new Intent(this, SelectWatermarkPictureActivity.class);
                _showIntent.putExtra("activity_tag", "img");
                startActivityForResult(_showIntent, LOAD_FROM_GALLERY);
                break;
            case 2:
                startActivityForResult(new Intent(this, TemplateStoreActivity.class), LOAD_TEMPLATE);
                break;

            default:
                break;
        }
    }

    /**
     * Long press skips the popups: the originals button opens the picker directly and the
     * watermark button opens the watermark picture picker.
     */
    @Override
    public boolean onLongClick(View v) {

        if (v.getId() == R.id.img_xiangce) {
            startSelectOriginalPicturesActivity();

        } else if (v.getId() == R.id.img_shuiyin) {
            startSelectWatermarkPictureActivity();
        }

        return true; // the long press is used up: no click follows it

    }

    /**
     * Sends the same request as option 1 of the watermark options, so the result lands in the
     * LOAD_FROM_GALLERY branch.
     */
    private void startSelectWatermarkPictureActivity() {
        Intent _showIntent = new Intent(this, SelectWatermarkPictureActivity.class);
        _showIntent.putExtra("activity_tag", "img");
        startActivityForResult(_showIntent, LOAD_FROM_GALLERY);
    }

    /**
     * Inflates the layout, binds views and listeners, and calls initMainView last because it draws
     * into the views bound here.
     */
    private void initViews() {
        this.setContentView(R.layout.activity_img_main);
        mButtonImage = (Button) findViewById(R.id.btn_load_img);
        mOriginalPictureButton = (ImageView) findViewById(R.id.img_xiangce);
        mWatermarkButton = (ImageButton) findViewById(R.id.img_shuiyin);
        mWaterMarkImageView = (ImgWaterMarkImageView) findViewById(R.id.iv_watermark);
        mBackgroundLayout = (ImageView) findViewById(R.id.idlayout);

        mButtonSave = (Button) findViewById(R.id.btn_save_share);
        verticalAlphaSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekBar);

        mButtonImage.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mOriginalPictureButton.setOnClickListener(this);
        mWatermarkButton.setOnClickListener(this);

        mOriginalPictureButton.setOnLongClickListener(this);
        mWatermarkButton.setOnLongClickListener(this);

        verticalAlphaSeekBar.setProgress(MyConfig.getDefaultWatermarkAlpha(this));// 进入轮播界面，设置SeekBar位置
        verticalAlphaSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        verticalAlphaSeekBar.setOnVerticalSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The alpha is stored before the rebuild because scrollMakeBitmapAlpah reads the
                // alpha from MyConfig, not from its argument.
                MyConfig.setDefaultWatermarkAlpha(mContext, current);
                scrollMakeBitmapAlpah(current);
            }
        });

        mWaterMarkImageView.setOnWaterMarkViewTouchListener(new ImgWaterMarkImageView.OnWaterMarkViewTouchListener() {

            @Override
            public void onWaterMarkViewTouchEvent(MotionEvent event) {

            }

            @Override
            public void onTouchInTheWaterMark() {
                // Tapping inside the watermark reopens the editor for its current type: the text
                // popup, the picture picker, or the custom template editor under
                // LOAD_DEFINE_TEMPLATE.
                int temp = MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this);
                if (temp == MyConfig.WATERMARK_TYPE_WORD) {
                    popupWindow = null;
                    popupWindow = new WatermarkSettingPopupWindow().init(mContext, R.layout.popup_window_shuiyin, R.drawable.shuiyin_bg);
                    popupWindow.showAtLocation(mOriginalPictureButton, Gravity.CENTER, 0, -120);
                    ((WatermarkSettingPopupWindow) popupWindow).setMyPopupWindowListenerInterface(ImgMainActivity.this);
                } else if (temp == MyConfig.WATERMARK_TYPE_PICTURE) {
                    startSelectWatermarkPictureActivity();
                } else if (temp == MyConfig.WATERMARK_TYPE_TEMPLATE) {
                    Intent intent = new Intent(ImgMainActivity.this, CustomizeMainActivity.class);
                    startActivityForResult(intent, LOAD_DEFINE_TEMPLATE);
                }
            }
        });

        mSrcImage = (GifImageView) this.findViewById(R.id.imgview_src);

        initMainView();

    }

    /**
     * 根据水印赋值，更新或者重新生成水印
     */
    private Bitmap doWatermarkImg() {
        // Builds the watermark from the stored type. Text is rendered from the stored colour,
        // background, shadow, text, alpha, typeface and screen dpi. A picture is scaled to the
        // stored height keeping its ratio and made transparent by the stored alpha, and a template
        // file is decoded and made transparent the same way. A picture that cannot be decoded, or
        // a template file that is missing or undecodable, falls back to the text rendering, and an
        // unknown type returns null.
        Bitmap temp = null;
        if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_WORD) {

            temp = ImageUtil.createBitmapFromBitmap(
                    MyConfig.getDefaultWatermarkColor(mContext),
                    MyConfig.getDefaultWatermarkBackgroundColor(mContext),
                    new float[]{5, 2, 2,
                            MyConfig.getDefaultWatermarkShadowColor(mContext)},
                    MyConfig.getDefaultWatermarkText(mContext),
                    MyConfig.getDefaultWatermarkAlpha(mContext),
                    MyConfig.getDefaultTypeface(mContext), null,
                    DpiHelper.getDpi(mContext)
            );
        } else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_PICTURE) {
            Bitmap _bitmap = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(this));

            if (_bitmap != null) {
                // Width follows the ratio, so 1200x400 at a stored height of 100 gives 300x100;
                // extractThumbnail crops rather than stretches when the sizes disagree.
                double _rateWidthDivHeight = (double) _bitmap.getWidth() / _bitmap.getHeight();
                temp = ThumbnailUtils.extractThumbnail(_bitmap,
                        (int) (MyConfig.getImgWatermarkHeight() * _rateWidthDivHeight), MyConfig.getImgWatermarkHeight());
                temp = ImageUtil.getTransparentBitmap(temp, MyConfig.getDefaultWatermarkAlpha(this));// 在画中心根据alpha变更透明度
            } else {
                temp = ImageUtil.createBitmapFromBitmap(
                        MyConfig.getDefaultWatermarkColor(mContext),
                        MyConfig.getDefaultWatermarkBackgroundColor(mContext),
                        new float[]{5, 2, 2,
                                MyConfig.getDefaultWatermarkShadowColor(mContext)},
                        MyConfig.getDefaultWatermarkText(mContext),
                        MyConfig.getDefaultWatermarkAlpha(mContext),
                        MyConfig.getDefaultTypeface(mContext), null,
                        DpiHelper.getDpi(mContext)
                );
            }
        } else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_TEMPLATE) {
            String templateFile = MyConfig.getDefaultWatermarkPath(this);
            if (new File(templateFile).exists()) {
                temp = BitmapFactory.decodeFile(templateFile);
                temp = ImageUtil.getTransparentBitmap(temp,// 透明
                        MyConfig.getDefaultWatermarkAlpha(this));
            }

            // Also reached when the template file is missing; temp is null here, so the text
            // renderer gets no base bitmap.
            if (temp == null) {
                temp = ImageUtil.createBitmapFromBitmap(
                        MyConfig.getDefaultWatermarkColor(mContext),
                        MyConfig.getDefaultWatermarkBackgroundColor(mContext),
                        new float[]{5, 2, 2,
                                MyConfig.getDefaultWatermarkShadowColor(mContext)},
                        MyConfig.getDefaultWatermarkText(mContext),
                        MyConfig.getDefaultWatermarkAlpha(mContext),
                        MyConfig.getDefaultTypeface(mContext), temp,
                        DpiHelper.getDpi(mContext)
                );
            }

        }

        return temp;

    }

    /**
     * Decodes a drawable resource, crops it to the default thumbnail dimensions, recycles the
     * full-size copy and returns the crop; the width comes from getDimensionPixelOffset, which
     * truncates, and the height from getDimensionPixelSize, which rounds.
     */
    private Bitmap getPropThumnail(int id) {
        Drawable d = mContext.getResources().getDrawable(id);
        Bitmap b = BitmapUtil.drawableToBitmap(d);
        int width = mContext.getResources().getDimensionPixelOffset(
                R.dimen.thumnail_default_width);
        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.thumnail_default_height);
        Bitmap bb = ThumbnailUtils.extractThumbnail(b, width, height);
        b.recycle();
        b = null;
        return bb;
    }

    /**
     * Resets the preview to the first chosen picture, or to a random built-in one when nothing is
     * chosen, and rebuilds the watermark, the background and both button images; overlay sizing is
     * left to mHander 50 ms later.
     */
    public void initMainView() {

        // Also called after the pictures strip removes an entry; this branch resets the selection
        // to index 0.
        if (mListImgFiles.size() > 0) {
            String src = mListImgFiles.get(0);
            selectedPos = 0;
            mRightShuiyinImg = doWatermarkImg();// 右下角水印

            try {
                mFirstLoadedImg = getFirstLoadingImg(src);// 背景选中图片
                mBlurBackgroundImg = BitmapUtil.blur(ImgMainActivity.this,
                        mFirstLoadedImg, MyConfig.getScreenWidth(ImgMainActivity.this),
                        MyConfig.getScreenHeight(ImgMainActivity.this));// 模糊化处理
            } catch (Exception e) {
                e.printStackTrace();
            }

            mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mBlurBackgroundImg));

            // Kept in a field so onDestroy can recycle it; the built-in branch below does not keep
            // its thumbnail.
            mLeftBottomImg = ThumbnailUtils.extractThumbnail(mFirstLoadedImg, MyConfig.BOTTOM_SQURE_WIDTH, MyConfig.BOTTOM_SQURE_HEIGHT);
            mOriginalPictureButton.setImageBitmap(mLeftBottomImg);

            mWatermarkButton.setImageBitmap(mRightShuiyinImg);

            // The delay gives the views a layout pass, since the handler divides by mSrcImage's
            // width and height.
            mHander.sendEmptyMessageDelayed(UI_UPDATE_SELECTED, 50);

        } else {
            // nextInt(3) yields 0, 1 or 2, one index per built-in picture.
            Random _random = new Random();

            mRightShuiyinImg = doWatermarkImg();

            mFirstLoadedImg = BitmapUtil.getBitmapDecodeStreamFromId(
                    this,
                    mDefaultImg[_random.nextInt(mDefaultImg.length)]// 随机显示图片
            );// 背景选中图片

            mBlurBackgroundImg = BitmapUtil.blur(ImgMainActivity.this,
                    mFirstLoadedImg, MyConfig.getScreenWidth(ImgMainActivity.this),
                    MyConfig.getScreenHeight(ImgMainActivity.this)
            );

            mBackgroundLayout.setBackgroundDrawable(
                    new BitmapDrawable(getResources(), mBlurBackgroundImg)
            );

            mOriginalPictureButton.setImageBitmap(ThumbnailUtils.extractThumbnail(
                    mFirstLoadedImg, MyConfig.BOTTOM_SQURE_WIDTH, MyConfig.BOTTOM_SQURE_HEIGHT)
            );

            mWatermarkButton.setImageBitmap(mRightShuiyinImg);

            mHander.sendEmptyMessageDelayed(UI_UPDATE_DEFAULT, 50);

        }
    }

    /**
     * Builds a focusable popup listing the chosen pictures. Tapping a picture previews it, and
     * tapping the cell after the last picture (position equal to the list size) opens the picker.
     * Long-pressing a picture removes it from the list and restarts the preview from index 0.
     */
    private PopupWindow showPicturesPopupWindow(Context context, int resource, int bg_resource) {
        View _popupWindowPicturesView = LayoutInflater.from(context).inflate(resource, null);
        HorizontalListView mHorizontalListView = (HorizontalListView) _popupWindowPicturesView.findViewById(R.id.img_horizon_listview2);
        final HorizontalListViewAdapter mHorizontalListViewAdapter = new HorizontalListViewAdapter(this, mListImgFiles);
        mHorizontalListView.setAdapter(mHorizontalListViewAdapter);

        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (position == mListImgFiles.size()) {
                    startSelectOriginalPicturesActivity();
                } else {
                    setPreviewView(position);
                }

            }
        });
        mHorizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (position == mListImgFiles.size()) {
                    return false; // the trailing "add" cell, no picture to take off
                }
                mListImgFiles.remove(position);
                // The adapter is given the shortened list and then told to redraw.
                mHorizontalListViewAdapter.setImgPath(mListImgFiles);
                mHorizontalListViewAdapter.notifyDataSetChanged();
                initMainView();
                Toast.makeText(ImgMainActivity.this, getResources().getString(R.string.cancel_select_success), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // The size wraps the content, and the final true makes the popup focusable.
        PopupWindow _picturesWindow = new PopupWindow(_popupWindowPicturesView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        _picturesWindow.setBackgroundDrawable(getResources().getDrawable(bg_resource));
        return _picturesWindow;
    }

    /**
     * Prepares a path for a command line that is split on spaces. Called with new_path null, it
     * strips spaces from the name, renames the file there and returns the new absolute path; a
     * path without spaces comes back unchanged. Called again with the original path as new_path,
     * it renames the file back, so "/d/my pic.jpg" becomes "/d/mypic.jpg" and then returns. For a
     * path without spaces the second call finds new_path existing and changes nothing.
     */
    private String dealVideoSpacePath(String path, String new_path) {
        if (path != null && (path.contains(" ") || path.contains(" "))) {
            new_path = path.replaceAll(" ", "");
        } else if (new_path == null) {
            return path;
        }

        File file = new File(path);
        File new_file = new File(new_path);
        boolean isRename = false;

        if (new_file.exists()) {
            return path; // another file has that name; a rename would overwrite it

        } else {
            try {
                // createNewFile puts an empty file at the target before renameTo moves the
                // original onto it.
                new_file.createNewFile();
                isRename = file.renameTo(new_file);// 重命名
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the renamed file's absolute path, or new_path when renameTo reported false.
        if (isRename) {
            return new_file.getAbsolutePath();
        } else {
            return new_path;
        }

    }

    /**
     * Opens the results screen at the end of every save run.
     */
    private void startShareWatermarkPicturesActivity() {

        Intent _intent = new Intent(this, FinishedWatermarkActivity.class);
        startActivity(_intent);

    }


    /**
     * Runs the save pipeline off the main thread: the constructor prepares a horizontal progress
     * dialog, doInBackground maps the watermark onto each original and runs saveBitmapByThread,
     * and onPostExecute closes the dialog and opens the results screen.
     */
    class MyImgsProcessTask extends AsyncTask<List, Integer, Boolean> {
        Context mContext;
        Bitmap savedImg;
        Bitmap loadedImg;

        public MyImgsProcessTask(Context context) {
            super();
            mContext = context;
            // Assigns the activity's pdialog, so onPause dismisses the dialog of the latest task.
            pdialog = null;
            pdialog = new ProgressDialog(mContext);
            pdialog.setTitle(mContext.getString(R.string.str_processing));
            pdialog.setProgress(0);
            pdialog.setMax(100); // onProgressUpdate gets a percentage
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pdialog != null) {
                if (!pdialog.isShowing()) {
                    pdialog.show();
                }
            }

        }

        @Override
        protected Boolean doInBackground(List... params) {

            // params[0] is the list passed to execute, mListImgFiles in onClick.
            int _size = params[0].size();
            int _width = mSrcImage.getWidth();
            int _height = mSrcImage.getHeight();

            // 保存这些数据，转移水印设置到原始图片尺寸
            m_fImgZoomScale.clear();
            // The three lists are emptied first so that index i always matches entry i of this
            // run.
            m_fImgWidthDivHeight.clear();
            m_pfImgMarkCenter.clear();

            PointF _pointFwaterMarkCenter = mWaterMarkImageView.getCenterPoint();

            // The watermark centre as fractions of the overlay size; the overlay is sized to the
            // shown picture, so the same fractions locate the mark on the original's pixels.
            double _xDivViewWidth = (double) _pointFwaterMarkCenter.x / mWaterMarkImageView.getWidth();
            double _yDivViewHeight = (double) _pointFwaterMarkCenter.y / mWaterMarkImageView.getHeight();

            for (int i = 0; i < _size; i++) {
                // Only the header is read: outWidth and outHeight are set while no pixels are
                // decoded.
                BitmapFactory.Options _options = new BitmapFactory.Options();
                _options.inJustDecodeBounds = true;// 如果设置为true，解析器将返回图片为null，但是会设置outWidth、outHeight
                BitmapFactory.decodeFile((String) params[0].get(i), _options);
                int imgWidth = _options.outWidth;// 获取到输出的图像宽度
                int imgHeight = _options.outHeight;// 获取到输出的图像高度
                double _rateImage = (double) imgWidth / imgHeight;
                double _rateSrc = (double) mSrcImage.getWidth() / mSrcImage.getHeight();

                // Uses the same fit rule as the preview and gives preview pixels per original
                // pixel. Example: a 4000x3000 photo in a 1080x1920 view fits the width with ratio
                // 0.27, and centre fractions of 0.5 and 0.25 put the mark at (2000, 750).
                if (_rateImage > _rateSrc) {
                    double _ratio = (double) _width / imgWidth;// 两者之间比值
                    m_fImgZoomScale.add(_ratio);
                } else {
                    double _ratio = (double) _height / imgHeight;
                    m_fImgZoomScale.add(_ratio);
                }

                m_fImgWidthDivHeight.add(_rateImage);

                // 原始图片中心点坐标
                PointF pointF = new PointF();
                pointF.x = (float) (imgWidth * _xDivViewWidth);
                pointF.y = (float) (imgHeight * _yDivViewHeight);

                m_pfImgMarkCenter.add(pointF);

            }

            // The lists must be filled before this call, since saveCurrentBitmap looks them up by
            // the same index.
            saveBitmapByThread(params[0]);
            return null;
        }

        /**
         * Stamps each picture in order, pausing 200 ms and requesting a garbage collection first.
         * Progress is published after each picture as i*100/size, so four pictures report 0, 25,
         * 50 and 75.
         */
        private void saveBitmapByThread(List<String> list) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String path = list.get(i);
                System.gc();
                // Spaces come out of the path first because the command string is split on spaces;
                // the second call restores the original name.
                path = dealVideoSpacePath(path, null);
                saveCurrentBitmap(i, path);
                dealVideoSpacePath(path, list.get(i));
                publishProgress((int) ((i * 100.0) / list.size()));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so the dialog can be updated here.
            pdialog.setProgress(values[0]);

        }

        /**
         * Closes the dialog, resets the shared picture-folder loader and then opens the results
         * screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            // 成功或者失败都需要关闭此窗口
            super.onPostExecute(result);
            pdialog.dismiss();

            //图片加载整个相册，置为初始化状态
            GetImageFolderSingleInstance.Instance(ImgMainActivity.this).flashInit();

            startShareWatermarkPicturesActivity();
        }

    }

    /**
     * Rebuilds mRightShuiyinImg for the stored type using the alpha stored in MyConfig, then shows
     * it on the overlay and on the watermark button; the alpha argument itself is not read.
     */
    public void scrollMakeBitmapAlpah(int alpha) {
        if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_WORD) {
            mRightShuiyinImg = ImageUtil.createBitmapFromBitmap(
                    MyConfig.getDefaultWatermarkColor(mContext),
                    MyConfig.getDefaultWatermarkBackgroundColor(mContext),
                    new float[]{5, 2, 2,// 阴影参数来自字体中的阴影设置
                            MyConfig.getDefaultWatermarkShadowColor(mContext)},
                    MyConfig.getDefaultWatermarkText(mContext),
                    MyConfig.getDefaultWatermarkAlpha(mContext),
                    MyConfig.getDefaultTypeface(mContext),
                    null,// 不使用设计时的bitmap
                    DpiHelper.getDpi(mContext)
            );
        } else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_PICTURE) {
            Bitmap _bitmap = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(this));
            if (_bitmap != null) { // a file that is gone or unreadable keeps the watermark shown now
                double _rateWidthDivHeight = (double) _bitmap.getWidth() / _bitmap.getHeight();

                mRightShuiyinImg = ThumbnailUtils.extractThumbnail(_bitmap,
                        (int) (MyConfig.getImgWatermarkHeight() * _rateWidthDivHeight),
                        MyConfig.getImgWatermarkHeight()
                );
                mRightShuiyinImg = ImageUtil.getTransparentBitmap(mRightShuiyinImg, MyConfig.getDefaultWatermarkAlpha(this));// 在画中心根据alpha变更透明度
            }
        } else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_TEMPLATE) {
            Bitmap _bitmap = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(this));
            mRightShuiyinImg = ImageUtil.getTransparentBitmap(_bitmap,// 透明
                    MyConfig.getDefaultWatermarkAlpha(this));
        }
        mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);
        mWatermarkButton.setImageBitmap(mRightShuiyinImg);
    }


    /**
     * Callback from the watermark settings popup. A positive seekBarAlpha moves the alpha seek
     * bar. A non-null bitmap switches the type to text and becomes the watermark, reaching the
     * overlay only once a preview picture is loaded. A seekBarAlpha of -3 together with a bitmap
     * also closes the popup.
     */
    @Override
    public void onClickPopupWindow(int seekBarAlpha, Bitmap bitmap) {
        if (seekBarAlpha > 0) {
            verticalAlphaSeekBar.setProgress(seekBarAlpha);
        }
        if (bitmap != null) {
            MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig.WATERMARK_TYPE_WORD);
            mRightShuiyinImg = bitmap;
            mWatermarkButton.setImageBitmap(bitmap);
            if (mFirstLoadedImg != null) {
                mWaterMarkImageView.setWaterMarkBitamp(mRightShuiyinImg);
            }

            if (seekBarAlpha == -3) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

        }
    }


    /**
     * Native entry point taking a thread count and an argument array.
     */
    public native int ffmpegcore(int threadnum, String[] param);

    //用ffmpeg操作
    private boolean saveCurrentBitmap(int index, String path) {
        // Stamps the watermark into one original and writes a new file whose extension follows the
        // source. It saves the transformed watermark as a PNG, converts the watermark's size and
        // centre to original pixels using the index-aligned lists, runs the FFmpeg overlay
        // command, and media-scans the output on success.
        L.l("====================come=====save_current");
        String outPath;
        String watermarkPath;

        //根据传入图片生成随机名字，保证格式与原来一致
        Bitmap _wm = mWaterMarkImageView.getWaterMarkBitmap();
        _wm.setHasAlpha(true);
        // The suffix test is case-sensitive, so "a.PNG" or "a.GIF" gets a .jpg output.
        if (path.endsWith("png")) {
            outPath = AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName) + File.separator + FileOperateUtil.createFileNmae(".png");

        } else if (path.endsWith("gif")) {
            outPath = AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName) + File.separator + FileOperateUtil.createFileNmae(".gif");

        } else {
            outPath = AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName) + File.separator + FileOperateUtil.createFileNmae(".jpg");

        }
        // An empty output file is created up front; it is deleted again when the command does not
        // report success.
        File myFile = new File(outPath);//新生成结果文件
        L.l("=======outPath out:" + outPath);
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Matrix _matrix = mWaterMarkImageView.getWaterMarkMatrix(1.0f);
        double scaleRatio = m_fImgZoomScale.get(index);
        double _rateWidth = m_fImgWidthDivHeight.get(index);
        // The overlay view's size divided by the zoom factor gives the watermark size in original
        // pixels, for example 300 / 0.27 = 1111.
        final int wmWidth = (int) (mWaterMarkImageView.mViewWidth / scaleRatio);
        final int wmHeight = (int) (mWaterMarkImageView.mViewHeight / scaleRatio);

        // Applying the overlay's matrix at scale 1.0 bakes the overlay's transform into the PNG
        // that the command loads.
        Bitmap bitmapTemp = Bitmap.createBitmap(_wm,
                0, 0,
                _wm.getWidth(),
                _wm.getHeight(), _matrix, true);

        bitmapTemp.setHasAlpha(true);
        watermarkPath = saveTempBitmap(bitmapTemp, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)
                + File.separator + "tmp_watermark.png", false);

        final int imgWidth = mSrcImage.getWidth();
        final int imgHeight = mSrcImage.getHeight();

        // 水印左上角在原图中的坐标
        int _overLayX = (int) m_pfImgMarkCenter.get(index).x - wmWidth / 2;
        // The top-left corner is the centre minus half the size on each axis; a centre of (2000,
        // 750) with a 1111x370 mark gives (1445, 565).
        int _overLayY = (int) m_pfImgMarkCenter.get(index).y - wmHeight / 2;

        L.l("==============cmd string begin:");

        // -y overwrites the empty output file and two threads are used; the movie filter loads the
        // watermark PNG, scales it to wmWidth:wmHeight and overlays it on the input at x:y.
        String cmd = String.format("ffmpeg -y -threads %s -i %s -vf movie=%s,scale=%d:%d[over1];[in][over1]overlay=%d:%d[out] %s",
                2 + "", path, watermarkPath, wmWidth, wmHeight,
                _overLayX, _overLayY, outPath);//设置输出路径

        L.l("==============cmd string save:" + cmd);//添加执行命令
        // The string is split on single spaces, which is why no path in it may contain one.
        String[] cmdlin = cmd.split(" ");
        int ret = 0;
        try {
            ret = FFmpegCmd.run(cmdlin);
            L.l("========end return:" + ret);
            // Only a return of 100 counts as success.
            if (ret == 100) {
                L.l("======yes success===");
            } else if (ret == 1) {
                L.l("======yes error===");
            }
            if (ret != 100) {
                myFile.delete(); // the empty file made for the result
                return false;
            }

        } catch (Exception e) {
            // An exception is written to errorlog.txt in the temp folder, and the method reports
            // failure.
            e.printStackTrace();
            L.l("=====exception:" + e.toString());
            saveStringToFile(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)
                    + File.separator
                    + "errorlog.txt", e.toString());

            return false;
        }

        // The new file is registered through ImageUtil.fileScan only after success.
        ImageUtil.fileScan(this, outPath);
        return true;
    }

    /**
     * Writes data as the whole content of the file: an existing file is deleted and recreated
     * before the append, so only the latest text remains.
     */
    private void saveStringToFile(String _filePath, String data) {
        try {
            File bfile = new File(_filePath);

            //文件不存在则创建，存在则删除后重建
            if (!bfile.exists()) {
                bfile.createNewFile();
            } else {
                bfile.delete();
                bfile.createNewFile();
            }

            //设置为true，不会覆盖源文件内容
            FileWriter fw = new FileWriter(bfile.getAbsolutePath(), true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes bmp as PNG to fileName after making sure the temp folder exists, returning fileName
     * on success and "" on any failure; toasts about the result appear only when d is true. The
     * quality value 100 has no effect, since PNG is lossless.
     */
    public String saveTempBitmap(Bitmap bmp, String fileName, boolean d) {
        String myStr = getString(R.string.img_already_saved, fileName);

        File myFile = new File(fileName);
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                L.l("=======Save Fail====now save dir");
                return "";
            }
        }

        try {
            myFile.createNewFile();
        } catch (IOException e) {
            if (d) {
                Toast.makeText(ImgMainActivity.this, R.string.failed_to_save_file, Toast.LENGTH_SHORT)
                        .show();
            }
            e.printStackTrace();
            return "";
        }

        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(myFile);
        } catch (FileNotFoundException e) {
            if (d) {
                Toast.makeText(ImgMainActivity.this, R.string.failed_to_save_file, Toast.LENGTH_SHORT)
                        .show();
            }
            e.printStackTrace();
            return "";
        }
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
            myStr = getString(R.string.img_already_saved, fileName);
            if (d) {
                Toast.makeText(ImgMainActivity.this, myStr, Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            if (d) {
                Toast.makeText(ImgMainActivity.this, R.string.failed_to_save_file, Toast.LENGTH_SHORT)
                        .show();
            }
            return "";
        }
        try {
            fOut.close();

        } catch (IOException e) {
            return "";
        }
        return fileName;
    }

}
