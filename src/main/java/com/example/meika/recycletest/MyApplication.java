/*
 * Keeps app-wide state in static fields that activities, payment screens and worker threads read
 * and write directly, with no locking. onCreate must run first: it stores the application context,
 * initializes xUtils (which every request helper here uses through x.http()) and reads the server
 * bases and pay URLs from string resources. The static helpers send requests whose replies are
 * only logged, run commands in a root shell, copy files and set view size and margins.
 */
package com.example.meika.recycletest;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.leefeng.promptlibrary.PromptDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The app's shared state. Server addresses start from the settings resource and are replaced by
 * the stored terminal (TClient) once it is saved.
 */
public class MyApplication extends Application {

    public static MainActivity ParentActivity;
    /**
     * Application context set in onCreate; UpdateApp uses it to read this app's versionCode.
     */
    public static Context PubContent;

    /**
     * getDataFromHostByControlor appends save/admin/controlor.php to this value with no separator
     * added.
     */
    public static String BaseWeb;
    public static String ZhifuWeb;
    /**
     * Prefix for getversion.php, savelogs.php and the page SaveChuhuoBuxie posts to; each name is
     * appended directly.
     */
    public static String OperaterWeb;
    public static String ResourceWeb;
    public static String WxzfUrl;
    public static String ZfbzfUrl;
    public static String ShangchengUrl = "";
    /**
     * Sent as field z by postLogData and by the version check; it stays empty until assigned
     * elsewhere.
     */
    public static String Zdid = "";           // 终端号
    public static String COM = "";            // 串口
    public static String loginUser = "";      // 扫码登录的维护人员
    public static String jinduTitle = "";
    public static String guanggaoHtml = "";

    public static OrderQuery orderQuery;
    public static ClientInfo clientInfo;
    public static PromptDialog promptDialog;
    public static ZhifuActivity zhifuActivity;
    public static QitaZhifuActivity qitaZhifuActivity;
    public static GouwucheActivity gouwucheActivity;
    public static LoginActivity loginActivity;

    public static boolean ready = false;
    public static boolean IsExit = false;
    public static boolean IsShow3D = false;
    public static boolean isChuhuoAtLocal = true;  // 本地出货
    public static boolean isGouwuche = false;
    public static boolean checkHuiyuanBuy = false;
    public static boolean comTest = false;         // 串口自动检测中
    public static boolean guanggaoActivityLiving = false;
    public static boolean weixinPayStop = false;
    public static boolean aliPayStop = false;
    public static boolean buxieOk = true;          // 补写一条销售记录结束

    public static int zhifuWaitTime = 60;         // 支付等待秒数
    public static int bankaKind = 1;
    public static int width = 0;
    public static int height = 0;
    public static int CheckJishu = 0;

    /**
     * Set from uptimeMillis, which stops during deep sleep, so compare it only with other
     * uptimeMillis readings.
     */
    public static long guanggaoActiveTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        PubContent = this;
        x.Ext.init(this);
        BaseWeb = getString(R.string.web_base);
        OperaterWeb = getString(R.string.web_oper);
        ZhifuWeb = getString(R.string.web_zhifu);
        ResourceWeb = getString(R.string.web_resource);
        WxzfUrl = getString(R.string.wxzf_url);
        ZfbzfUrl = getString(R.string.zfbzf_url);
        guanggaoActiveTime = SystemClock.uptimeMillis();
    }

    // 日志上传 z:终端号 k:类别 c:代码 t:内容
    public static void postLogData(String url, String kind, String code, String text) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("z", Zdid);
        // kind is left out of the form when null, which is what the three-argument overload
        // passes; for example, postLogData(url, "301", "text") sends only z, c and t.
        if (kind != null) {
            params.addBodyParameter("k", kind);
        }
        params.addBodyParameter("c", code);
        params.addBodyParameter("t", text);
        postData(url, params);
    }

    public static void postLogData(String url, String code, String text) {
        postLogData(url, null, code, text);
    }

    // 只上传，不处理返回
    public static void postData(final String url, RequestParams params) {
        // A cache age of 0 keeps xUtils from answering the post from its cache.
        params.setCacheMaxAge(0L);
        // The reply or error is only logged; the caller gets no result and cannot wait for it.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d("postData", url + " " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.e("postData", url + " " + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public static void getDataFromHostByControlor(String gongneng, String json) {
        String url = BaseWeb + "save/admin/controlor.php";
        RequestParams params = new RequestParams(url);
        // 如果不需要缓存, 或者已经处理好缓存, 禁用offline缓存.
        params.setCacheMaxAge(0L);
        // 使用json的utf8post
        params.setAsJsonContent(true);
        // json goes out as the raw request body, and postData only logs the reply.
        params.setBodyContent(json);
        postData(url, params);
    }

    public static void sleep(Thread thread, long time) {
        // Sleeps the calling thread. Catching InterruptedException clears the interrupt flag, so
        // the flag is set again on the passed thread; pass the current thread so loops that check
        // isInterrupted still stop.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            thread.interrupt();
        }
    }

    // 在新线程里做 xUtils 回调的后续工作，其中的等待不占主线程；抛出的异常交给回调的 onError，
    // 与 xUtils 处理回调里抛出的异常相同
    public static void runApart(final Callback.CommonCallback<String> callback, final Runnable work) {
        new Thread() {
            @Override
            public void run() {
                // Only a RuntimeException reaches onError(e, true), and onError then runs on this
                // new thread, not the main thread, so it must not touch views directly.
                try {
                    work.run();
                } catch (RuntimeException e) {
                    callback.onError(e, true);
                }
            }
        }.start();
    }

    // 通过root权限执行命令
    public static void execShell(String cmd) {
        // Blocks until the root shell exits, so call it off the main thread; for example,
        // UpdateApp passes pm install -r with the downloaded file. Any failure, including a
        // missing su, is only logged.
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream outputStream = process.getOutputStream();
            // The trailing exit ends the shell after cmd, so waitFor returns when cmd has
            // finished.
            outputStream.write((cmd + "\nexit\n").getBytes("utf-8"));
            outputStream.flush();
            outputStream.close();
            process.waitFor();
        } catch (Exception e) {
            MyLog.e("execShell", cmd + " " + e.getMessage());
        }
    }

    /**
     * Also works on a view that has no layout params yet.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Existing params are kept and only resized, so their margins and other fields survive.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    // 宽度充满父控件
    public static void setViewSize(View view, int height) {
        setViewSize(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public static void setMargins(View view, int l, int t, int r, int b) {
        // Does nothing when the params are not margin params, for example before the view has any;
        // call it once the view's params support margins.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

    // 复制文件
    public static void CopySdcardFile(String fromFile, String toFile) {
        try {
            File to = new File(toFile);
            // Missing parent folders are created and an existing target is overwritten; errors are
            // logged and not thrown.
            if (to.getParentFile() != null && !to.getParentFile().exists()) {
                to.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[1024];
            int len;
            // read gives -1 at the end of the file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            MyLog.e("CopySdcardFile", fromFile + " " + e.getMessage());
        }
    }
}
