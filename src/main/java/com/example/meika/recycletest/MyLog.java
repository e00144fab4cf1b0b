/*
 * Wraps android.util.Log so all app logging can be switched off with setShowLog(false); d, i and e
 * all write at debug level with a fixed suffix appended to the tag.
 */
package com.example.meika.recycletest;

import android.util.Log;

//根据打印消息，定位所在代码

public class MyLog {
    static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void d(String tag, String msg) {
        if (showLog)
            Log.d(tag + "mkcoffeedebug", msg);
    }

    public static void i(String tag, String msg) {
        if (showLog)
            Log.d(tag + "mkcoffeedebug", msg);
    }

    public static void e(String tag, String msg) {
        if (showLog)
            Log.d(tag + "mkcoffeedebug", msg);
    }
}
