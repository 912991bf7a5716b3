/*
 * Static helpers that pass each tag and message unchanged to the platform logger at debug, error
 * or info level.
 */
package com.mivitra.taxi.library.util;

/**
 * The app's logger; hands on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
