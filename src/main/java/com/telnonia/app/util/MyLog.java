/*
 * Thin wrappers over Android Log. When the varargs array is null the message is logged verbatim;
 * otherwise it is passed through String.format first.
 */
package com.telnonia.app.util;

import android.util.Log;

public class MyLog {

    public static void d(String tag, String message, Object... args) {
        if (args == null) {
            Log.d(tag, message);
        } else {
            Log.d(tag, String.format(message, args));
        }
    }

    public static void e(String tag, String message, Object... args) {
        if (args == null) {
            Log.e(tag, message);
        } else {
            Log.e(tag, String.format(message, args));
        }
    }
}
