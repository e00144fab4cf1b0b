package com.example.meika.recycletest;

import android.util.Log;

//根据打印消息，定位所在代码

public class MyLog {
    static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    /**
     * All three levels log at debug priority. The tag is the caller's tag plus a fixed suffix.
     */
    public static void d(String deviceId, String msg) {
        if (showLog)
            Log.d(deviceId + "mkcoffeedebug", msg);
    }

    public static void i(String deviceId, String msg) {
        if (showLog)
            Log.d(deviceId + "mkcoffeedebug", msg);
    }

    public static void e(String deviceId, String msg) {
        if (showLog)
            Log.d(deviceId + "mkcoffeedebug", msg);
    }
}
