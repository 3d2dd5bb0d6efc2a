package com.telvotec.x3dgame.lib;

import android.util.Log;

/**
 * The framework's own log: every line goes to the single tag "X3DGame", prefixed with the
 * caller's tag, so the framework's messages can be filtered together.
 */
public class LogHelper {
    private static final String TAG = "X3DGame";

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
