/*
 * Static wrappers that pass a null message on as the text "null", since android.util.Log throws on
 * a null message.
 */
package com.obvalin.utility;

/**
 * The app's log, over Android's.
 */
public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }
}
