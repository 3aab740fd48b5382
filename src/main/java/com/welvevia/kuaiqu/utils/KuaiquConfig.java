/*
 * Stores and reads app settings as ints in one SharedPreferences file named by Tag, in private
 * mode. The settings cover screen size, drawing tool style, colour, pen size and alpha, open and
 * save counters, a comment flag and a version code. Every getter passes a default that is returned
 * when the key is absent, and every setter goes through saveIntToSharePreference. The screen
 * getters return 0 until initScreenWidthHeight has run once with an Activity.
 */
package com.welvevia.kuaiqu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class KuaiquConfig {

	public static int MAX_SAVE_COUNT = 3;

	public static int MAX_SAVE_VIDEO_COUNT = 3;

	/**
	 * Used as the preferences file name; changing it would leave values already stored under the
	 * old name unreachable.
	 */
	public static String Tag = "kuaiqu";

	public static String WIDTH_STRING = "screen_width";

	public static String HEIGHT_STRING = "screen_height";

	public static String DRAW_STYLE = "style";

	public static String DRAW_COLOR = "color";

	public static String DRAW_PENSIZE = "pensize";

	public static String DRAW_ALPHA = "alpha";

	public static String OPEN_TIME = "open_times";

	public static String SAVE_COUNT = "save_count";

	public static String SAVE_DOUYIN_COUNT = "save_douyin_count";

	public static String SAVE_VIDEO_COUNT = "save_video_count";

	public static String HAVE_COMMENT = "have_comment";
	
	public static String VERSION = "version";

	/**
	 * Takes the Activity for its display metrics and the Context for storage. If either dimension
	 * is 0 or less, nothing is written, so any previously stored size is kept.
	 */
	public static void initScreenWidthHeight(Activity activity, Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (screenWidth <= 0 || screenHeight <= 0) {
			return;
		}
		saveIntToSharePreference(context, WIDTH_STRING, screenWidth);
		saveIntToSharePreference(context, HEIGHT_STRING, screenHeight);
	}

	public static int getScreenWidth(Context context) {
		// 0 means no size has been stored yet, and callers dividing by it must handle that case.
		return getIntFromSharePrefenrence(context, WIDTH_STRING, 0);
	}

	public static int getScreenHeight(Context context) {
		return getIntFromSharePrefenrence(context, HEIGHT_STRING, 0);
	}

	public static int getDrawToolStyle(Context context) {
		return getIntFromSharePrefenrence(context, DRAW_STYLE, 0);
	}

	public static int getDrawToolColor(Context context) {
		// The colour defaults to Color.RED, the pen size to 10, and alpha to 255, which is fully
		// opaque.
		return getIntFromSharePrefenrence(context, DRAW_COLOR, Color.RED);
	}

	public static int getDrawToolPensize(Context context) {
		return getIntFromSharePrefenrence(context, DRAW_PENSIZE, 10);
	}

	public static int getDrawToolAlpha(Context context) {
		return getIntFromSharePrefenrence(context, DRAW_ALPHA, 255);
	}

	public static void setDrawToolStyle(Context context, int style) {
		saveIntToSharePreference(context, DRAW_STYLE, style);
	}

	public static void setDrawToolColor(Context context, int color) {
		saveIntToSharePreference(context, DRAW_COLOR, color);
	}

	public static void setDrawToolPensize(Context context, int pensize) {
		saveIntToSharePreference(context, DRAW_PENSIZE, pensize);
	}

	public static void setDrawToolAlpha(Context context, int alpha) {
		saveIntToSharePreference(context, DRAW_ALPHA, alpha);
	}

	public static void setInpaintOpenTime(Context context, int openTimes) {
		saveIntToSharePreference(context, OPEN_TIME, openTimes);
	}

	public static int getInpaintOpenTime(Context context) {
		// Unlike the counters, which default to 0, the open count defaults to 1 when nothing is
		// stored.
		return getIntFromSharePrefenrence(context, OPEN_TIME, 1);
	}

	public static void setInpaintSaveCount(Context context, int count) {
		saveIntToSharePreference(context, SAVE_COUNT, count);
	}

	public static int getInpaintSaveCount(Context context) {
		return getIntFromSharePrefenrence(context, SAVE_COUNT, 0);
	}

	public static void setDouyinSaveCount(Context context, int count) {
		saveIntToSharePreference(context, SAVE_DOUYIN_COUNT, count);
	}

	public static int getDouyinSaveCount(Context context) {
		return getIntFromSharePrefenrence(context, SAVE_DOUYIN_COUNT, 0);
	}

	public static void setRepaintVideoSaveCount(Context context, int count) {
		saveIntToSharePreference(context, SAVE_VIDEO_COUNT, count);
	}

	public static int getRepaintVideoSaveCount(Context context) {
		return getIntFromSharePrefenrence(context, SAVE_VIDEO_COUNT, 0);
	}

	public static void setInpaintComment(Context context, int haveContent) {
		saveIntToSharePreference(context, HAVE_COMMENT, haveContent);
	}

	/**
	 * Only a stored 1 gives true; 0, -1, any other number and an absent key all give false.
	 */
	public static boolean getInpaintComment(Context context) {
		int value = getIntFromSharePrefenrence(context, HAVE_COMMENT, 0);
		if (value == 0) {
			return false;
		} else if (value == -1) {
			return false;
		} else {
			if (value == 1) {
				return true;
			}
			return false;
		}
	}

	private static int getIntFromSharePrefenrence(Context context, String key, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
		// getInt throws ClassCastException if the key was stored with a non-int type, so every key
		// here must only ever be written with putInt.
		return preferences.getInt(key, defaultValue);
	}

	private static String getStringFromSharePrefenrence(Context context, String key, String defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	private static void saveIntToSharePreference(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(Tag, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit writes to storage before returning, so each setter blocks the calling thread
		// until the write finishes.
		editor.commit();
	}
	
	public static int getNewVersionCode(Context context) {
		// Returns 0 until setNewVersion has stored a value.
		return getIntFromSharePrefenrence(context, VERSION, 0);
	}
	
	public static void setNewVersion(Context context,int version) {
		saveIntToSharePreference(context, VERSION, version);
	}
	
}
