/*
 * A base activity that runs runtime permission requests through the AndPermission library and
 * prepares the app's storage folders. Subclasses call haveGetPermissionForCamera or
 * haveGetPermissionForWrite, which return the current grant state at once and, when asked to,
 * start a request. The system result comes back through onRequestPermissionsResult, is routed by
 * the library to onSucceed or onFailed, and a failed request is retried until the user grants it
 * or chooses never to be asked again. prepareWSCameraFolder builds the folder tree, copies bundled
 * assets and initialises the image-folder and font singletons, in that order.
 */
package com.syvolin.wscamera.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.data.GetFontTTFSingleInstance;
import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.moutianshuiyinwang.utils.MyAssetUtil;
import com.syvolin.wscamera.utils.L;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;

public class BasePermissionActivity extends Activity implements PermissionListener{
    /**
     * Holds the permission set from the latest requestMyPermissions call, so onFailed can
     * re-request exactly that set; it stays empty until the first request is made.
     */
    String[] permissions = {};

    public interface AgreeMainInterface
    {
        void haveAgree(boolean f);
    }

    /**
     * Called when a previously denied permission is requested again: accepting resumes the pending
     * request through the rationale, and rejecting closes the activity.
     */
    private RationaleListener rationaleListener = new RationaleListener() {

        @Override
        public void showRequestPermissionRationale(int requestCode,final Rationale rationale) {
            new AlertDialog.Builder(BasePermissionActivity.this).setTitle(getResources().getString(R.string.warm_info)).setMessage(getResources().getString(R.string.reject_note)).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    L.l("=========1===request=====permission");
                    dialog.cancel();
                    rationale.resume();
                }
            }).setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    L.l("=========2===request=====permission");
                    dialog.cancel();
                    BasePermissionActivity.this.finish();
                }
            }).show();
        }
    };

    /**
     * Stays null until setAgreeInterface is called; the consent dialog checks for null before
     * calling it.
     */
    private AgreeMainInterface agreeMainInterface = null;

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The root folder is created before its sub-folders. Every folder exists before the asset copy
     * and the singleton initialisation run.
     */
    protected void prepareWSCameraFolder() {

        String imagePathName = AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName);
        createDirectory(AllConstanceData.getNamePath(AllConstanceData.RootPathName));
        createDirectory(imagePathName);
        createDirectory(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
        createDirectory(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        createDirectory(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName));
        createDirectory(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName));
        createDirectory(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName));
        copyAssetFileToSdcard();
        GetImageFolderSingleInstance.Instance(getApplicationContext());
        GetFontTTFSingleInstance.instance().init();
    }

    /**
     * Only a missing path is created; mkdirs also builds missing parents. Its result is logged on
     * Android Q and above and ignored below Q.
     */
    private void createDirectory(String path) {
        File file = new File(path);
        if(!file.exists()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                L.l("==============version:" + Build.VERSION.SDK_INT);
                try{
                    boolean created = file.mkdirs();
                    L.l("===tag:" + created);
                }catch (Exception e){
                    L.l("===e:" + e.toString());
                }
            }else{
                file.mkdirs();
            }
        }
    }

    /**
     * An IOException is only printed, so prepareWSCameraFolder still goes on to initialise the
     * singletons when the copy fails.
     */
    private void copyAssetFileToSdcard(){
        MyAssetUtil myAssetUtil = new MyAssetUtil(this);
        try {
            myAssetUtil.copy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both CAMERA and RECORD_AUDIO are already granted. With ask set, a
     * missing grant starts an asynchronous request and the method still returns false; the outcome
     * arrives later in onSucceed or onFailed under reqCode.
     */
    public boolean haveGetPermissionForCamera(int reqCode,boolean ask) {
        String[] cameraPermissions = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
        boolean granted = true;
        if(!AndPermission.checkPermission(BasePermissionActivity.this,cameraPermissions))
        {
            if(ask){
                requestMyPermissions(cameraPermissions,reqCode);
            }
            granted = false;
        }
        return granted;
    }

    /**
     * Same contract as haveGetPermissionForCamera, applied to external storage read and write.
     */
    public boolean haveGetPermissionForWrite(int reqCode,boolean ask) {
        String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = true;
        if(!AndPermission.checkPermission(BasePermissionActivity.this,storagePermissions))
        {
            if(ask){
                requestMyPermissions(storagePermissions,reqCode);
            }
            granted = false;
        }
        return granted;
    }

    public void requestMyPermissions(String[] requestPermissions,int reqCode) {
        // Overwrites the previous set, so a retry in onFailed always targets the most recent
        // request.
        permissions = requestPermissions;
        AndPermission.with(this)
                .requestCode(reqCode)
                .rationale(rationaleListener)
                .permission(requestPermissions)
                .send();
    }

    @Override
    public void onSucceed(int requestCode) {
        L.l("=======onSucceed=====");
    }

    /**
     * While the system still allows a rationale, meaning the user denied without choosing never to
     * be asked, the same set is requested again with the same code. Otherwise a final notice is
     * shown and the activity finishes.
     */
    @Override
    public void onFailed(int requestCode) {
        L.l("=======onFailed=====");
        if (AndPermission.getShouldShowRationalePermissions(this, permissions)) {
            requestMyPermissions(permissions, requestCode);
        } else {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.warm_info)).setMessage(getResources().getString(R.string.reject_no_ask)).setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    BasePermissionActivity.this.finish();
                }
            }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.l("=========1===onRequestPermissionsResult=====permission");
        // The library matches the results to the pending request and calls onSucceed or onFailed
        // on this listener. The permissions parameter here hides the field of the same name.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults,this);
    }

    public void setAgreeInterface(AgreeMainInterface agreeMainInterface)
    {
        this.agreeMainInterface = agreeMainInterface;
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Declining just dismisses
     * it with no callback, and agreeing calls haveAgree(true), so false is never passed.
     */
    protected void showNoteUserDialog(String note){
        View view = LayoutInflater.from(this).inflate(R.layout.alert_agree_auth, null, false);
        TextView privacyNote = (TextView)view.findViewById(R.id.agree_info);
        privacyNote.setText(note);
        AlertDialog dia = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.privacy_note)).setView(view).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("同意授权使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(agreeMainInterface != null){
                    agreeMainInterface.haveAgree(true);
                }
                dialog.dismiss();
            }
        }).create();
        dia.setCancelable(false);
        dia.show();
    }
}
