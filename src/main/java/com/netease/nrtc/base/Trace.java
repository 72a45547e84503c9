/*
 * Thin wrappers that map each level to the matching android.util.Log call, from debug to Log.d
 * through error to Log.e, passing the tag and message unchanged.
 */
package com.netease.nrtc.base;

import android.util.Log;

/**
 * The library's log, written to Android's log.
 */
public class Trace {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
