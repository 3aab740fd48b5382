/*
 * Loads a picture into PaintMatMaskDrawView, lets the user paint a mask with an adjustable pen,
 * applies the processing, and saves the result. Saving runs on a worker thread that reports Begin,
 * then Success or Error, to saveHandler, which shows and dismisses a waiting dialog. Only
 * logged-in VIP users may save. OpenCV is loaded in a static block before any instance exists. A
 * warning dialog appears on early launches, counted through KuaiquConfig.
 */
package com.syvolin.wscamera.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.wscamera.utils.KuaiquConfig;
import com.syvolin.wscamera.view.AppQuitDialog;
import com.syvolin.wscamera.view.WaitingProgressDialog;
import com.syvolin.wscamera.view.AbstractDrawView;
import com.syvolin.wscamera.view.PaintMatMaskDrawView;

import org.opencv.android.OpenCVLoader;

public class InpaintActivity extends MyCatchException {
    private PaintMatMaskDrawView mPaintMatMaskDrawView;
    private LinearLayout mPressDealButton;
    private Button mBackButton;
    private Button mSaveButton;
    private LinearLayout mSelectPictureButton;
    private LinearLayout mPensizeButton;
    private Dialog waitingProgresDialog;

    /**
     * These values are sent as msg.what from the save thread to saveHandler.
     */
    private int Begin = 0;
    /**
     * Begin is always sent before Success or Error from the same thread, so the dialog exists by
     * the time either one dismisses it.
     */
    private int Success = 1;
    private int Error = 2;
    /**
     * Request code for the picture picker, checked again in onActivityResult.
     */
    private int LOAD_FROM_GALLERY = 11;
    /**
     * Holds the warning dialog while it is showing; it is reset to null when the user closes it.
     */
    private Dialog dialog = null;


    static{
        // Runs once when the class loads, before onCreate, so the view's matrix work has OpenCV
        // available.
        OpenCVLoader.initDebug();
    }
    /**
     * Created on the thread that builds the activity, so the dialogs and toasts run there and not
     * on the save thread.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == Begin) {
                waitingProgresDialog = WaitingProgressDialog.createWaitingProgressDialog(InpaintActivity.this, "正在保存，请稍等!");
                waitingProgresDialog.show();
            } else if (msg.what == Success) {
                waitingProgresDialog.dismiss();
                Toast.makeText(InpaintActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                // 刷新文件夹
                GetImageFolderSingleInstance.Instance(InpaintActivity.this).flashInit();

            } else if (msg.what == Error) {
                waitingProgresDialog.dismiss();
                Toast.makeText(InpaintActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The only button set on the dialog closes it and clears the field.
     */
    protected void showDialog() {
        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warm_title));
        builder.setMessage(getResources().getString(R.string.warm_message));

        builder.setBackButton(getResources().getString(R.string.warm_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InpaintActivity.this.dialog.dismiss();
                InpaintActivity.this.dialog = null;
            }
        });

        dialog = builder.createQuitDialog();
        dialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InpaintActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public native void FindFeatures(long matAddrInput,long matAddrMask);

    /**
     * pressSaveMat does the writing off the main thread, and its boolean result decides between
     * Success and Error.
     */
    private void saveBitmap(final String dirpath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveHandler.sendEmptyMessage(Begin);
                if (mPaintMatMaskDrawView.pressSaveMat(dirpath)){
                    saveHandler.sendEmptyMessage(Success);
                } else {
                    saveHandler.sendEmptyMessage(Error);
                }
            }
        }).start();
    }

    private SeekBar mPensizeSeekBar;
    /**
     * The pen size is applied live while dragging, then once more when the drag ends, together
     * with a toast of the value.
     */
    SeekBar.OnSeekBarChangeListener penSizeListener = new SeekBar.OnSeekBarChangeListener() {
        int current = 0;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Toast.makeText(getApplicationContext(), "" + current, Toast.LENGTH_SHORT).show();
            mPaintMatMaskDrawView.setPenSize(current);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            current = progress;
            mPaintMatMaskDrawView.setPenSize(current);
        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The view's size is known only after layout, so it is passed in again on each focus
        // change.
        mPaintMatMaskDrawView.setViewWidthHeight(mPaintMatMaskDrawView.getWidth(), mPaintMatMaskDrawView.getHeight());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(this);
        setContentView(R.layout.inpaint_main_activity);
        mPaintMatMaskDrawView = (PaintMatMaskDrawView) findViewById(R.id.paintMat);
        mPressDealButton = (LinearLayout) findViewById(R.id.sure);
        mBackButton = (Button) findViewById(R.id.back_inpaint);
        mSaveButton = (Button) findViewById(R.id.save_inpaint);
        mSelectPictureButton = (LinearLayout) findViewById(R.id.select_picture_inpaint);
        mPensizeSeekBar = (SeekBar) this.findViewById(R.id.pensize_seekbar);
        // The listener is attached before setProgress, so syncing the bar can call setPenSize with
        // the view's own current size.
        mPensizeSeekBar.setOnSeekBarChangeListener(penSizeListener);
        mPensizeButton = (LinearLayout)this.findViewById(R.id.penSize);

        mPensizeSeekBar.setProgress(mPaintMatMaskDrawView.getPenSize());

        mPensizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between VISIBLE and INVISIBLE; a bar that starts out GONE becomes
                // INVISIBLE on the first tap.
                if(mPensizeSeekBar.getVisibility() == View.INVISIBLE){
                    mPensizeSeekBar.setVisibility(View.VISIBLE);
                }else{
                    mPensizeSeekBar.setVisibility(View.INVISIBLE);
                }

            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InpaintActivity.this.finish();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving goes to the out-watermark folder only when adjustUserRules passes.
                if(adjustUserRules()) {
                    saveBitmap(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
                }
            }
        });

        mPressDealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaintMatMaskDrawView.pressDealMat();
            }
        });
        mSelectPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getPictureIntent = new Intent(InpaintActivity.this, SelectOriginalPicturesActivity.class);
                getPictureIntent.putExtra("actvity_tag", "inpaint_activity");
                // The picker is told which screen called it through the "actvity_tag" extra.
                startActivityForResult(getPictureIntent, LOAD_FROM_GALLERY);
            }
        });

        int time = KuaiquConfig.getInpaintOpenTime(this);
        // The stored count is raised and the dialog shown while the count is at most 3; with a
        // start of 0 that is the first four launches, since a stored 4 skips it.
        if(time <= 3){
            KuaiquConfig.setInpaintOpenTime(this, time+1);
            showDialog();
        }
    }

    /**
     * Login is checked before VIP, so a logged-out user sees only the login message.
     */
    private boolean adjustUserRules(){
        if(!LoginUserManager.isLogin()){
            Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
            return false;
        }else if(!LoginUserManager.isVIP()){
            Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The picker signals success with result code 1, not RESULT_OK.
            if (requestCode == LOAD_FROM_GALLERY
                    && resultCode == 1) {
                String path = data.getStringExtra("image_path");
                if (path != null) {
                    // The chosen file is decoded at full size and shown scaled and centered as the
                    // view's background.
                    mPaintMatMaskDrawView.setBackgroundBitmap(BitmapFactory.decodeFile(path), AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
                }
            }
        }

    }

}
