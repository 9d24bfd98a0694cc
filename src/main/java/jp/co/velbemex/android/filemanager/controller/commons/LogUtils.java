/*
 * Wraps android.util.Log so that every level can be switched off by one static flag. getConfig
 * sets that flag from a string resource, and each d, i, e, v and w overload forwards to Log only
 * while ON is true.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.util.Log;

import jp.co.lanvebex.android.smartcopy.R;

public class LogUtils {

    /**
     * Defaults to true, so logging is active until getConfig reads "false".
     */
    public static boolean ON = true;

    public static void getConfig(Context context) {
        String cf = context.getResources().getString(R.string.log_config).toLowerCase();

        // A resource value other than "true" or "false" leaves ON unchanged.
        if (cf.equalsIgnoreCase("false")) {
            ON = false;
        } else if (cf.equalsIgnoreCase("true")) {
            ON = true;
        }
    }

    public static void d(String tag, String msg) {
        if (ON) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (ON) Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (ON) Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (ON) Log.i(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (ON) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ON) Log.e(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        if (ON) Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (ON) Log.v(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (ON) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (ON) Log.w(tag, msg, tr);
    }
}
