/*
 * Thin static wrappers over the app's default SharedPreferences for booleans, strings and longs.
 * The preferences object is fetched lazily on first use and then reused by every later call.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePrefrenceUtils {
    private static SharedPreferences mSharedPreferences;

    private static SharedPreferences getInstanceShare(Context context) {
        // Only the first call's context is used. Later context arguments are ignored once the
        // instance is cached.
        if(mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mSharedPreferences;
    }

    public static void saveBooleanData(Context context, String name, boolean value) {
        SharedPreferences.Editor editor = getInstanceShare(context).edit();
        editor.putBoolean(name, value);
        // apply writes to disk asynchronously. The in-memory value is visible to the getters at
        // once.
        editor.apply();
    }

    public static boolean getBooleanData(Context context, String name) {
        // A missing key reads as false.
        return getInstanceShare(context).getBoolean(name, false);
    }

    public static void saveStringPlat(Context context, String name, String value) {
        SharedPreferences.Editor editor = getInstanceShare(context).edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static String getStingPlat(Context context, String name) {
        // A missing key reads as an empty string, not null.
        return getInstanceShare(context).getString(name, "");
    }

    public static void saveLongDownID(Context context, String name, long value) {
        SharedPreferences.Editor editor = getInstanceShare(context).edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public static long getLongDownID(Context context, String name) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from no entry.
        return getInstanceShare(context).getLong(name, 0);
    }
}
