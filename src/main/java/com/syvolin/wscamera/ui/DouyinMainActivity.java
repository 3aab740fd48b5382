/*
 * Takes a share link from the clipboard into a text field and, on search, runs AnalyzerTask on it.
 * The analyzed video's URL is downloaded through a DownloadQueue into DCIM video storage, and then
 * a thumbnail is saved to the temp folder and the file is media-scanned. Free searches are capped
 * by a counter kept in KuaiquConfig. Past the cap, a search needs a logged-in VIP whose decrypted
 * rules allow it. The analyzer and the queue report back through the listener interfaces this
 * activity implements, and analyzer errors reach the screen through mHandler.
 */
package com.syvolin.wscamera.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fly.video.downloader.util.content.analyzer.AnalyzerTask;
import com.fly.video.downloader.util.content.analyzer.app.DouyinV2;
import com.fly.video.downloader.util.io.FileStorage;
import com.fly.video.downloader.util.model.Video;
import com.fly.video.downloader.util.network.DownloadQueue;
import com.fly.video.downloader.util.network.Downloader;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.moutianshuiyinwang.data.AllConstanceData;
import com.syvolin.moutianshuiyinwang.utils.ImageUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.syvolin.wscamera.view.AppQuitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DouyinMainActivity extends MyCatchException implements AnalyzerTask.AnalyzeListener, DownloadQueue.QueueListener{

	protected Button backButton;
	private Dialog dialog = null;
	protected EditText inputEditText;
	protected ImageButton clearButton;
	protected Button searchButton;
	protected ProgressBar progressBar;
	/**
	 * The last analyzed video. onAnalyzed(Video, boolean) ignores a second call with the same
	 * object.
	 */
	public Video video = null;
	protected DownloadQueue downloadQueue = new DownloadQueue();
	public static int ERROR_MESSAGE = 1;
	
	/**
	 * Handler() with no arguments binds to the looper of the thread that creates it, which is the
	 * main thread here, so errors posted from other threads are toasted on the main thread. Only
	 * ERROR_MESSAGE is handled.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ERROR_MESSAGE){
				Toast.makeText(DouyinMainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume refills the field from the clipboard, replacing anything typed before.
		inputEditText.setText(getClipContent(this));
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.douyin_main_activity);
		
		searchButton = (Button) findViewById(R.id.search_button);
		inputEditText = (EditText) findViewById(R.id.video_search_editor);
		backButton = (Button) findViewById(R.id.return_douyin);
		
		clearButton = (ImageButton) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputEditText.setText("");
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progress);
		inputEditText.clearFocus();
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every search passes DouyinV2.METHOD3 as a string.
				startSearch(""+DouyinV2.METHOD3);
			}
		});
		inputEditText.setText(getClipContent(this));
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK,new Intent());
				DouyinMainActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Returns the first clip item's text, or "" when there is no clip or the item holds no text.
	 */
	public static String getClipContent(Context context) {
		ClipboardManager clipboardManager = (ClipboardManager)
				context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		if (clipboardManager != null 
			    && clipboardManager.hasPrimaryClip() 
			    && clipboardManager.getPrimaryClip().getItemCount() > 0) {
			
			CharSequence content = clipboardManager.getPrimaryClip().getItemAt(0).getText();
			if (!TextUtils.isEmpty(content)) {
				return content.toString();
			}
		}
		return "";
	}
	
	/**
	 * Below the cap, a non-empty link starts the analysis and raises the stored count; an empty
	 * link only shows a toast and leaves the count alone. For example, with a stored count of 2
	 * and a cap of 3, the search runs and the count becomes 3, and every later search goes through
	 * adjustUserRules. On that path the count is not raised and the text is not checked for
	 * emptiness.
	 */
	protected void startSearch(String method) {
		//进行VIP验证，
		int saveCount = KuaiquConfig.getDouyinSaveCount(this);
		if(saveCount < KuaiquConfig.MAX_SAVE_VIDEO_COUNT){
			String string = inputEditText.getText().toString();
			if(string != null && !"".equals(string)){
				Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
				new AnalyzerTask(this, this).execute(new String[]{string, method});
				// The count is raised as soon as the task starts, before the analysis finishes.
				KuaiquConfig.setDouyinSaveCount(this, saveCount+1);
			}else{
				Toast.makeText(this, "请先复制平台的的分享链接！", Toast.LENGTH_SHORT).show();
			}
		}else{//超过次数，调整权限
			if(adjustUserRules()){
				Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
				new AnalyzerTask(this, this).execute(new String[]{inputEditText.getText().toString(), method});
			}
		}
		
		
	}
	/**
	 * Returns true only for a logged-in VIP whose rules pass hasVipVideoWatermark. A user who is
	 * not logged in is sent to the login screen, and a non-VIP is sent to the purchase screen;
	 * each false path shows a toast.
	 */
	private boolean adjustUserRules() {
		if(!LoginUserManager.isLogin()){
			Toast.makeText(this,R.string.need_to_login,Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this,LoginUserActivity.class));
			return false;
		}else{
			if(LoginUserManager.isVIP()){//是VIP
				String rules = LoginUserManager.getLogingUser().getRules();
				// The rules are stored encrypted and are decrypted with the logged-in user's web
				// token.
				rules = SecurityUtil.decrypt(rules, LoginUserManager.getLogingUser().getWebToken());
				if(RulesAccessManager.hasVipVideoWatermark(rules)){
					return true;
				}else{
					Toast.makeText(this,R.string.need_to_vip_rules,Toast.LENGTH_SHORT).show();
					return false;
				}
			}else{
				startActivity(new Intent(this,BuyVipActivity.class));
				Toast.makeText(this,R.string.need_to_vip,Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}
	/**
	 * 弹出提示框，评论
	 */
	protected void showCommentDialog() {

		// The back button, labelled comment_sure, records setInpaintComment 1 and opens the store
		// page. The confirm button, labelled comment_cancel, only closes the dialog. Both clear
		// the dialog field.
		final AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(getResources().getString(R.string.comment_sure),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KuaiquConfig.setInpaintComment(DouyinMainActivity.this, 1);
				DouyinMainActivity.this.dialog.dismiss();
				DouyinMainActivity.this.dialog = null;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + "com.syvolin.wscamera.ui"));
							startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.no_market_installed,
								Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setConfirmButton(getResources().getString(R.string.comment_cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DouyinMainActivity.this.dialog.dismiss();
				DouyinMainActivity.this.dialog = null;
			}
		});
		dialog = builder.createQuitDialog();
		dialog.show();

	}
	//设置主界面的进度
	public void setMainProgress(int progress){
		// Values of 100 or more reset the bar to 0. For example, 42 shows 42 and 100 shows 0.
		progress = progress>=100?0:progress;
		progressBar.setProgress(progress);
	}
	@Override
	public void onAnalyzed(Video video) {
		//设置封面图
		L.l("==11===video name:"+video.getUrl());
		if(video.getUrl() == null){
			Toast.makeText(this, "解析地址不成功！", Toast.LENGTH_SHORT).show();
		}
		DouyinMainActivity.this.onAnalyzed(video, false);
	}
	@Override
	public void onAnalyzeCanceled() {
		L.l("===11==cancel=====");
	}
	@Override
	public void onAnalyzeError(Exception e) {
		Message msg = new Message();
		msg.what = ERROR_MESSAGE;
		msg.obj = e.toString();
		mHandler.sendMessage(msg);
	}
	@Override
	public void onQueueDownloaded(DownloadQueue queue, ArrayList<String> downloaded) {
		//跳到已完成视频界面
		startActivity(new Intent(this,FinishedWatermarkActivity.class));
	}
	@Override
	public void onQueueProgress(DownloadQueue queue, long total, long count) {
		// A count of zero or less shows 0 without dividing. Otherwise total*100/count is passed
		// on, and setMainProgress shows any result of 100 or more as 0.
		if (count <= 0) {
			setMainProgress(0);
		} else {
			setMainProgress((int) (total * 100 / count));
		}
	}
	@Override
	public void onDownloaded(String tag, Downloader downloader) {
		// The kind is the tag's text before the first "-". onAnalyzed queues tags as "video-<id>",
		// so "video" is the only kind handled.
		String kind = tag.split("-")[0];
		switch (kind) {
			case "video": {
				saveFinishVideoThumbnail(downloader.getFile().getAbsolutePath(),downloader.getShortFileName());
				//通知系统更新媒体库
				ImageUtil.fileScan(this, downloader.getFile().getPath());
				Toast.makeText(this, "已下载到我的作品！",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	//保存视频封面
	private void saveFinishVideoThumbnail(String filePathOut,String fileName){
		// The thumbnail name is the video file name with its extension replaced by ".jpg". For
		// example, "name_12.mp4" becomes "name_12.jpg" in the temp folder.
		String videoThumbnailSavePath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)
				+ File.separator + fileName.substring(0, fileName.lastIndexOf(".")) +".jpg";
		saveCurrentBitmap(getVideoBitmap(filePathOut), videoThumbnailSavePath);
	}
	/**
	 * Returns "" when bitmap is null or the temp folder cannot be created. Otherwise it writes the
	 * bitmap as PNG at quality 100 and returns outPath, even when the write threw an IOException.
	 */
	public String saveCurrentBitmap(Bitmap bitmap, String outPath){
		if(bitmap == null)
			return "";
		
		File f = new File(outPath);
		boolean dirExists = true;
		File backupFolder = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
		if (!backupFolder.exists()) {
			dirExists = backupFolder.mkdirs();
		}
		if (!dirExists) {
			return "";
		}

		try {
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outPath;
	}
	/**
	 * Returns null for an empty path. Otherwise it returns a frame that MediaMetadataRetriever
	 * picks from the file.
	 */
	private Bitmap getVideoBitmap(String filePathOut) {
		if (!TextUtils.isEmpty(filePathOut)) {
			L.l("====path:"+filePathOut);
			Uri uri = Uri.fromFile(new File(filePathOut));
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(this, uri);

			return media.getFrameAtTime();
		}
		return null;
	}
	@Override
	public void onDownloadCanceled(String tag, Downloader downloader) {}
	@Override
	public void onDownloadProgress(String tag, Downloader downloader, long total, long count) {}
	@Override
	public void onDownloadError(String tag, Downloader downloader, Exception e) {}
	/**
	 * Synchronized so that two analysis results cannot rebuild the queue at the same time. The
	 * queue is cleared and given this listener, and the file name is a constant prefix plus the
	 * video id plus ".mp4". If that file already exists, only a toast is shown and nothing is
	 * queued, but start is still called on the empty queue.
	 */
	public void onAnalyzed(Video video, boolean isCrawl) {
		synchronized (this) {
		    if (this.video == video) {
		        return;
		    }
		    this.video = video;

		    downloadQueue.clear();
		    downloadQueue.setQueueListener(this);
		    String videoName = "微商相机_"+video.getId()+".mp4";
		    Downloader videoLoader = new Downloader(video.getUrl()).setFileAsDCIM(FileStorage.TYPE.VIDEO, videoName);
		    videoLoader.setShortFileName(videoName);
		    if(videoLoader.getFile().exists()){
		    	 Toast.makeText(this, "已经存在！", Toast.LENGTH_SHORT).show();
		    }else{
				 downloadQueue.add("video-"+video.getId(), videoLoader);
		    }

			 try {
			     	downloadQueue.start();
			 } catch (Exception e) {
			    	e.printStackTrace();
			 }
		}
	}
}
