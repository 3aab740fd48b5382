/*
 * Static helpers for two separate jobs. One turns a password string into a suffixed, uppercase hex
 * MD5 digest and checks plain text against a stored digest. The other saves and reads string
 * values in the SharedPreferences file named by Tag. generatePassword and validatePassword both go
 * through encodeByMD5, which relies on byteArrayToHexString and byteToHexString, so a stored
 * digest matches only when the same suffix and case are used on both sides.
 */
package com.syvolin.wscamera.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

public class Config {

    public static String Tag = "mouge";
    public static String RESULT = "result";
    public static String LASTDATE = "last_date";

    public static String generatePassword(String strpwd) {
        return encodeByMD5(strpwd);
    }

    /**
     * strpwd is the stored digest and password is the plain text. A null strpwd throws, and a null
     * password hashes to null, so the check is false.
     */
    public static boolean validatePassword(String strpwd, String password) {
        if (strpwd.equals(encodeByMD5(password))) {
            return true;
        }
        return false;
    }


    private static String encodeByMD5(String originstr) {
        if (originstr != null) {
            try {
                // The fixed suffix is appended before hashing, so digests made without it will not
                // match.
                originstr = originstr + "mouge";
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] results = messageDigest.digest(originstr.getBytes());
                String resultstr = byteArrayToHexString(results);
                return resultstr.toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultsb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultsb.append(byteToHexString(b[i]));
        }
        return resultsb.toString();
    }

    private static String byteToHexString(byte b) {
        int n = b;
        // Maps the signed byte to 0..255 so it splits into two hex digits; for example, -1 becomes
        // 255, which gives 15 and 15, or "ff".
        if (n < 0) n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    private static final String hexDigits[] = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f"};


    public static void saveStringToSharePreference(Context c, String key, String value) {
        SharedPreferences settings = c.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringFromSharePrefenrence(Context c, String key, String defaultv) {
        SharedPreferences settings = c.getSharedPreferences(Tag, Context.MODE_WORLD_READABLE);
        String result = settings.getString(key, defaultv);
        return result;
    }

	
}
