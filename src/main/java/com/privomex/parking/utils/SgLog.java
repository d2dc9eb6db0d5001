/*
 * Writes debug messages to the Android log under the tag "[sg]", but only when the running app's
 * flags mark it debuggable; otherwise those calls do nothing. print is the exception and always
 * writes to standard output. The prefix methods share the static tagPrefix.
 */
package com.privomex.parking.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.privomex.gangwanapp.App;

public class SgLog {
    public static void print(String s) {
        System.out.println(s);
    }

    public static void logPair(String tag, String msg) {
        if (isDebuggable()) {
            Log.d("[sg]", tag + " " + msg);
        }
    }

    private static boolean isDebuggable() {
        boolean debuggable = false;
        try {
            // Any exception while reading the application info is swallowed, so debuggable stays
            // false and logging is silently off.
            debuggable = (0 != (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    public static void debugWithPrefix(String msg) {
        if (isDebuggable()) {
            Log.d("[sg]", tagPrefix + " " + msg);
        }
    }

    /**
     * Read on every call of the prefix methods, so a new value takes effect on the next message.
     */
    public static String tagPrefix = "";

    public static void logPairWithTag(String tag, String msg) {
        if (isDebuggable()) {
            Log.d("[sg]", tag + " " + msg);
        }
    }

    public static void logWithPrefix(String msg) {
        if (isDebuggable()) {
            Log.d("[sg]", tagPrefix + " " + msg);
        }
    }
}
