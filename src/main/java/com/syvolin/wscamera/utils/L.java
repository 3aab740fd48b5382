/*
 * Collects static helpers for an app. They style an activity's status bar, write error-level log
 * lines gated by flag, and stack a watermark bitmap under an image. They also test a stored
 * token's expiry, format paths and file sizes, and keep ad counters in the "ads" preferences file.
 * setPlayCount and setYoumiJifen write the shared "count" and "jifen" keys. getShowAds, getCount,
 * getJifen and getJifenCountAccess read those keys back and compare them with the mutable static
 * thresholds SHOW_TIMES, JIFEN_MAX and JIFEN_MAX_END.
 */
package com.syvolin.wscamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class L {
	/**
	 * When false, all three logging methods skip both the string formatting and the stack-trace
	 * capture.
	 */
	public static boolean flag = true;

	// 在activty里添加使用
	public static void title_white(Activity context) {
		// WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS 开启透明状态栏
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	//--黑色
	public static void title_black(Activity context) {
		Window window = context.getWindow();
		// The status bar is first made translucent so content draws under it; the light-status-bar
		// flag then turns its icons dark. setSystemUiVisibility replaces the decor view's earlier
		// visibility flags rather than adding to them.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 浅色状态栏，状态栏图标显示为黑色
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void l(String c) {
		if (flag) {
			// Element 1 of a fresh Throwable's stack trace is the caller of l, so a call from
			// MainActivity.java logs "[MainActivity.java][msg]".
			Log.e("Kuaiqu====",
					String.format("[%s][%s]", new Throwable().getStackTrace()[1]
							.getFileName(), c));
		}
	}

	public static void l(String tag, String c) {
		if (flag) {
			Log.e(tag, c);
		}
	}

	public static void ll(String c) {
		if (flag) {
			// Same caller lookup, also adding method and line, e.g. "[A.java][onCreate]42[msg]".
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			Log.e("RecoveryPicture",
					String.format("[%s][%s]%s[%s]", ste.getFileName(), ste
							.getMethodName(), ste.getLineNumber(), c));
		}
	}

	// -----------------------------------drawView merge------------
	public static Bitmap createBitmap(Bitmap bitmap, Bitmap watermark) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int wh = watermark.getHeight();
		// The output takes the source's width, so a wider watermark is cut off on the right. A
		// 100x80 image with a 100x20 watermark gives 100x100, with the watermark in rows 80 to 99.
		// Only bitmap is null-checked; watermark must be non-null.
		Bitmap newb = Bitmap.createBitmap(w, h + wh, Bitmap.Config.ARGB_8888);// 创建一个宽度与src相同、高度为两图之和的位图
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
		cv.drawBitmap(watermark, 0, h, null);// 在src的下方画入水印
		cv.save();// 保存
		cv.restore();// 恢复
		return newb;
	}

	// ------------------------------------------------判断用户session
	public static boolean isValid(Context con) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(
				"sina_token", Context.MODE_PRIVATE);
		String expiresdate = sharedPreferences.getString("expires_in", null);
		long time = sharedPreferences.getLong("current_time", 0);
		long expires;
		if (expiresdate != null) {
			expires = Long.parseLong(expiresdate);
		} else {
			expires = 0;
		}
		// Expiry is current_time plus the parsed expires_in, compared against
		// System.currentTimeMillis(). With neither key stored the sum is 0, so the result is
		// false. A non-numeric expires_in makes parseLong throw NumberFormatException.
		long time_expires = time + expires;
		long intime = System.currentTimeMillis();
		// A current time exactly equal to the expiry still counts as valid.
		if (intime > time_expires) {
			return false;
		} else {
			return true;
		}
	}

	public static String getRealPath(String f_track_filepath) {
		f_track_filepath.toString();
		String result = f_track_filepath.toString().replace("file://", "");
		if (!result.startsWith("/mnt")) {
			result = "/mnt" + result;
		}
		return result;

	}

	static int TagK = 1024;
	static int TagM = 1024 * 1024;

	public static String getFileSizeM(long filesize) {
		String result = "";
		// The test is strictly greater, so exactly 1048576 bytes falls through to "1024KB".
		// 1572864 gives "1M512KB", since integer division drops any remainder below 1 KB.
		if (filesize > TagM) {
			result = filesize / TagM + "M"
					+ (filesize % TagM) / TagK + "KB";
		} else {
			result = filesize / TagK + "KB";
		}
		return result;

	}

	// ----------------------------- 存储youmiJiFan
	public static int SHOW_TIMES = 0;

	public static void setYoumiJifen(Context con, int totalJifen) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("ads",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putInt("jifen", totalJifen);
		sharedata.commit();
	}

	public static void setPlayCount(Context con, int showTimes) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("ads",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putInt("count", showTimes);
		sharedata.commit();
	}

	public static boolean getShowAds(Context con) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("ads",
				Context.MODE_PRIVATE);
		int cout = sharedPreferences.getInt("count", 0);
		// With SHOW_TIMES at its initial 0, any non-negative stored count returns true.
		if (cout >= SHOW_TIMES) {
			return true;
		}
		return false;

	}

    public static int getCount(Context con) {
        SharedPreferences sharedPreferences = con.getSharedPreferences("ads",
                Context.MODE_PRIVATE);
        int cout = sharedPreferences.getInt("count", 0);
        return cout;
    }
	
	public static int getJifen(Context con) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("ads",
				Context.MODE_PRIVATE);
		int jifen = sharedPreferences.getInt("jifen", 0);
		return jifen;
	}

	// 查看是否可以广告展示
	// 判断规则：使用次数未达到SHOW_TIMES，或积分达到JIFEN_MAX
	public static int JIFEN_MAX = 1;
	public static int JIFEN_MAX_END = 200;

	public static boolean getJifenCountAccess(Context con) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("ads",
				Context.MODE_PRIVATE);
		// 积分
		int jifen = sharedPreferences.getInt("jifen", 0);

		// 使用次数
		int cout = sharedPreferences.getInt("count", 0);
		// The checks run in order: a count below SHOW_TIMES, then points at or above
		// JIFEN_MAX_END, then at or above JIFEN_MAX. Any one that passes grants access. With count
		// 3 and SHOW_TIMES 0, jifen 0 gives false and jifen 1 gives true.
		if (cout < SHOW_TIMES) {
			return true;
		}
		if (jifen >= JIFEN_MAX_END) {
			return true;
		}
		if (jifen >= JIFEN_MAX) {
			return true;
		}
		return false;

	}

}
