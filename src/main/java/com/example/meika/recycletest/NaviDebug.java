/*
 * getInstance creates one shared instance under the class lock. The constructor registers itself
 * as that instance, so any later new NaviDebug() replaces it. saveLog is synchronized, so calls on
 * one instance never interleave their lines. Each call also logs through MyLog, then opens the
 * day's file, appends to it and closes it.
 */
package com.example.meika.recycletest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug trail: each line is appended with its time to one file a day under /sdcard/crash/.
 */
public class NaviDebug {
    static NaviDebug naviDebug = null;
    String baseDir = "/sdcard/crash/";

    public NaviDebug() {
        naviDebug = this;
    }

    public static synchronized NaviDebug getInstance() {
        if (naviDebug == null)
            new NaviDebug();
        return naviDebug;
    }

    public synchronized void saveLog(String log) {
        MyLog.d("navidebug", log);
        Date now = new Date();
        try {
            File f = new File(baseDir);
            if (!f.exists()) f.mkdirs();
            FileOutputStream fout = new FileOutputStream(new File(baseDir + "navidebug" + new SimpleDateFormat("yyyyMMdd").format(now) + ".log"), true);
            fout.write((new SimpleDateFormat("HH:mm:ss.SSS").format(now) + "  " + log + "\r\n").getBytes("utf-8"));
            fout.close();
        } catch (Exception e) {
            MyLog.e("navidebug", e.getMessage());
        }
    }
}
