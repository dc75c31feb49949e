/*
 * Passes a debug message to the Android log under the caller's tag.
 */
package com.sybetia.masterapp.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
