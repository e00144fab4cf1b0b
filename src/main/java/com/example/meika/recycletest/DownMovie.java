/*
 * Downloads three groups of files in sequence: one per PicButtonView movie name into
 * /sdcard/Movies/, one per guanggaores entry into /sdcard/DCIM/, and one per choujiangresdetail
 * image into /sdcard/Pictures/. Each group walks the shared index field: a method handles the
 * entry at index, and either it or the callback of its asynchronous xUtils GET increments index
 * and calls the same method again. Existing files and names resolving outside their folder are
 * skipped, and failures are logged and passed over. When a group ends, the parent activity's
 * handler receives 90001, 90002 or 90003 and the next group starts from index 0.
 */
package com.example.meika.recycletest;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * run executes on this thread only until the first network request is issued; from then on the
 * chain continues inside download callbacks, so the fields below are shared across those calls.
 */
public class DownMovie extends Thread {
    PicButtonView mPicButtonView;
    /**
     * Position in whichever list is being processed; all three groups share it, so only one chain
     * may run at a time.
     */
    int index = 0;

    ClientInfo mClientInfo;
    List<PicButtonView> picButtonViewList;
    ClientInfo.GuanggaoBean mGuanggao;
    ClientInfo.GuanggaoresBean mGuanggaoRes;
    ClientInfo.ChoujiangresdetailBean mChoujiangresdetailBean;

    /**
     * Set false when run starts and true whenever a file is found on disk or downloaded; errors
     * leave it unchanged.
     */
    boolean downOver = true;


    String baseDir = "/sdcard/Movies/";



    String downHtmlUrl = "";
    String downHtmlSavePath = "";

    String mSaveGgPath;
    String mSaveHuowuPath;
    String mSaveCjPath;


    /**
     * Keeps the list and payload as given and asks MyApplication.ParentActivity for storage
     * permission at once, without waiting for the user's answer.
     */
    public DownMovie(List<PicButtonView> list, ClientInfo clientInfo) {
        this.mClientInfo = clientInfo;
        this.picButtonViewList = list;

        verifyStoragePermissions(MyApplication.ParentActivity);
    }

    //申请存储权限
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only the write permission; when it is missing, both permissions are requested with
     * code 1 and the answer arrives later through the activity's permission-result callback.
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the Thread constructor.
        super.run();
        MyApplication.jinduTitle="资源2。。。";
        downOver=false;
        index = 0;

        MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "201", "开始下载动画资源");
        downloadHuowuFile();
    }

    /**
     * Set on any rejected or failed file and never cleared in this class, so after the chains
     * finish it tells whether some file was not fetched.
     */
    boolean isDownError=false;

    /**
     * Returns true when the list has ended or the file exists, false when the entry is rejected, a
     * request was started or the entry is null; a null entry neither advances index nor sends
     * 90001.
     */
    boolean downloadHuowuFile() {
        // An empty list passes this test at once, so 90001 goes out immediately and the next group
        // begins.
        if (index >= picButtonViewList.size()) {
            MyApplication.ParentActivity.mHandler.sendEmptyMessage(90001);//下载结束消息
            index = 0;
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "201", "开始下载广告资源");
            downloadGuanggaoResFile();
            return true;
        }

        mPicButtonView = picButtonViewList.get(index);

        if (mPicButtonView != null) {

            mSaveHuowuPath = baseDir + mPicButtonView.getMovieName();
            // For a name such as ../x the canonical path is /sdcard/x, which lies outside
            // /sdcard/Movies, so the entry is counted as an error and skipped without a request.
            if (!isInsideDir(baseDir, mSaveHuowuPath)) {
                isDownError = true;
                index++;
                // Skipped and existing entries recurse on the current stack, one frame per entry,
                // until a request is started or the list ends.
                downloadHuowuFile();
                return false;
            }
            // For a movie name a.mp4 this gives ResourceWeb + movie/a.mp4, saved as
            // /sdcard/Movies/a.mp4.
            downHtmlUrl = MyApplication.ResourceWeb + "movie/"+ mPicButtonView.getMovieName();
            downHtmlSavePath = mSaveHuowuPath;


            File ff = new File(mSaveHuowuPath);
            if (ff.exists()) {
                downOver = true;
                index++;
                downloadHuowuFile();
                return true;
            }


            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "222", mPicButtonView.getMovieName()+"开始下载");

            RequestParams params = new RequestParams(downHtmlUrl);
            params.setSaveFilePath(mSaveHuowuPath);

            // Returns at once; the next entry is handled from onSuccess or onError.
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }


                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onSuccess(File result) {
                    downOver = true;
                    // mPicButtonView still names this entry here because the next one is assigned
                    // only in the recursive call below.
                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "222", mPicButtonView.movieName+"下载完毕");

                    MyLog.d("downfile", "ok");
                    index++;
                    downloadHuowuFile();


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    MyLog.d("downerr", "下载失败，请检查网络和SD卡");


                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "225", mPicButtonView.movieName+"下载失败"+ex.getMessage());

                    // A failure is not retried: the entry is marked as an error and the chain
                    // moves on.
                    isDownError=true;
                    index++;
                    downloadHuowuFile();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // A cancelled request neither advances index nor recurses, so the chain stops
                    // with no handler message.
                    MyLog.d("downfile", "cancel");
                }

                @Override
                public void onFinished() {
                    MyLog.d("downfile", "finish");
                }
            });

        }

        return false;
    }


    /**
     * Same steps as downloadHuowuFile over mClientInfo.getGuanggaores(), saving under
     * /sdcard/DCIM/ but fetching from the same movie/ folder on ResourceWeb.
     */
    boolean downloadGuanggaoResFile() {
        // getGuanggaores() must return a list here; when it is empty, 90002 is sent at once and
        // downloadChoujiangResFile starts from index 0.
        if (index >= mClientInfo.getGuanggaores().size()) {
            MyApplication.ParentActivity.mHandler.sendEmptyMessage(90002);//下载结束消息

            index = 0;
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "201", "开始下载抽奖资源");

            downloadChoujiangResFile();
            return true;
        }

        mGuanggaoRes = mClientInfo.getGuanggaores().get(index);

        if (mGuanggaoRes != null) {

            mSaveGgPath = "/sdcard/DCIM/" + mGuanggaoRes.getName();
            if (!isInsideDir("/sdcard/DCIM/", mSaveGgPath)) {
                isDownError = true;
                index++;
                downloadGuanggaoResFile();
                return false;
            }
            downHtmlUrl = MyApplication.ResourceWeb + "movie/"+mGuanggaoRes.getName();
            downHtmlSavePath = mSaveGgPath;
            File ff = new File(mSaveGgPath);
            if (ff.exists()) {
                downOver = true;
                index++;
                downloadGuanggaoResFile();
                return true;
            }


            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "222", mGuanggaoRes.getName()+"开始下载");
            RequestParams params = new RequestParams(downHtmlUrl);
            params.setSaveFilePath(mSaveGgPath);

            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }


                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onSuccess(File result) {
                    downOver = true;

                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "222", mGuanggaoRes.getName()+"下载完毕");
                    MyLog.d("downfile", "ok");
                    index++;
                    downloadGuanggaoResFile();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    MyLog.d("downerr", "下载失败，请检查网络和SD卡");

                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "225", mGuanggaoRes.getName()+"下载失败"+ex.getMessage());

                    isDownError=true;
                    index++;
                    downloadGuanggaoResFile();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    MyLog.d("downfile", "cancel");
                }

                @Override
                public void onFinished() {
                    MyLog.d("downfile", "finish");
                }
            });
        }
        return false;
    }

    /**
     * Last group: it fetches from imges/ instead of movie/, and once the list ends it sends 90003
     * and stops, leaving index at the list size.
     */
    boolean downloadChoujiangResFile() {
        if (index >= mClientInfo.getChoujiangresdetail().size()) {
            MyApplication.ParentActivity.mHandler.sendEmptyMessage(90003);//下载结束消息
            return true;
        }

        mChoujiangresdetailBean = mClientInfo.getChoujiangresdetail().get(index);

        if (mChoujiangresdetailBean != null) {
            mSaveCjPath = "/sdcard/Pictures/" + mChoujiangresdetailBean.getTupian();
            if (!isInsideDir("/sdcard/Pictures/", mSaveCjPath)) {
                isDownError = true;
                index++;
                downloadChoujiangResFile();
                return false;
            }
            downHtmlUrl = MyApplication.ResourceWeb + "imges/"+mChoujiangresdetailBean.getTupian();
            downHtmlSavePath = mSaveCjPath;
            File ff = new File(mSaveCjPath);
            if (ff.exists()) {
                downOver = true;
                index++;
                downloadChoujiangResFile();
                return true;
            }



            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "222", mChoujiangresdetailBean.getTupian()+"开始下载");
            RequestParams params = new RequestParams(downHtmlUrl);
            params.setSaveFilePath(mSaveCjPath);

            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }


                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onSuccess(File result) {
                    downOver = true;

                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "222", mChoujiangresdetailBean.getTupian()+"下载完毕");
                    MyLog.d("downfile", "ok");
                    index++;
                    downloadChoujiangResFile();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    MyLog.d("downerr", "下载失败，请检查网络和SD卡");

                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "dongzuo", "225", mChoujiangresdetailBean.getTupian()+"下载失败"+ex.getMessage());

                    isDownError=true;
                    index++;
                    downloadChoujiangResFile();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    MyLog.d("downfile", "cancel");
                }

                @Override
                public void onFinished() {
                    MyLog.d("downfile", "finish");
                }
            });

        }

        return false;
    }


    /**
     * Resolves both paths with getCanonicalPath, which removes . and .. segments and follows
     * symbolic links, then requires the target to start with the base plus a separator. Example:
     * /sdcard/Movies/a.mp4 passes, while /sdcard/MoviesX/b fails because of the separator; a path
     * equal to the base, or an IOException, gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Matches keyword as a case-sensitive substring of each entry name and stops at the first hit;
     * path must name a readable directory, since listFiles returns null otherwise.
     */
    private boolean searchFile(String path, String keyword) {
        File dir = new File(path);
        File[] lf = dir.listFiles();

        for (File f : lf) {
            String fn = f.getName();

            if (fn.indexOf(keyword) >= 0)
                return true;

        }
        return false;
    }


}
