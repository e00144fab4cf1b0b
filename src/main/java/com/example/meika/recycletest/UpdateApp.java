/*
 * checkVersion reads this app's versionCode and posts it with the terminal id to getversion.php,
 * and Gson fills an UpdateApp from the reply. When the reply's version is higher, the package is
 * downloaded to a fixed path and installed with pm install -r through MyApplication.execShell. The
 * start of an upgrade and a failed download are reported to savelogs.php with codes 301 and 302.
 * It reads MyApplication.PubContent and OperaterWeb, both set in MyApplication.onCreate.
 */
package com.example.meika.recycletest;

import com.google.gson.Gson;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Start-up update check: getversion.php answers {"version":versionCode,"url":"address of the
 * package"}; a newer version is downloaded and installed through the root shell.
 */
public class UpdateApp {
    /**
     * Filled by Gson from the reply keys version and url. With current at 11, a reply version of
     * 12 starts the download, while 11, a lower value or a missing one (0) ends the check.
     */
    int version;
    String url;

    public static void checkVersion() {
        final int current;
        try {
            // If the package info cannot be read, no check is made.
            current = MyApplication.PubContent.getPackageManager().getPackageInfo(MyApplication.PubContent.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        RequestParams params = new RequestParams(MyApplication.OperaterWeb + "getversion.php");
        params.addBodyParameter("z", MyApplication.Zdid);
        params.addBodyParameter("v", "" + current);
        params.setCacheMaxAge(0L);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d("update", result);
                UpdateApp updateApp = null;
                try {
                    updateApp = new Gson().fromJson(result, UpdateApp.class);
                } catch (Exception e) {
                }
                // An empty or unreadable reply means there is nothing to update.
                if (updateApp == null || updateApp.url == null || updateApp.version <= current) {
                    return;
                }
                MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "301", "开始升级到版本" + updateApp.version);
                RequestParams fileParams = new RequestParams(updateApp.url);
                fileParams.setSaveFilePath("/sdcard/Download/recycletest.apk");
                x.http().get(fileParams, new Callback.CommonCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        // 交给系统安装：通过 root shell 静默安装
                        MyApplication.execShell("pm install -r " + result.getPath());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "302", "升级下载失败" + ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.d("update", "版本检测失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
