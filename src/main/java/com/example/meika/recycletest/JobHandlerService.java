/*
 * A JobService that brings MainActivity back to the front whenever the scheduler runs the job and
 * this app's package is not in the foreground. onStartJob stores the instance in a static field,
 * which isJobServiceAlive reads, and posts the JobParameters to a Handler. The handler does the
 * foreground check, starts the activity if needed and reports completion without rescheduling.
 * onStopJob removes a pending message and onDestroy clears the static field. JobSchedulerManager
 * uses isJobServiceAlive to skip scheduling while an instance exists.
 */
package com.example.meika.recycletest;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 实现一个JobSchedule服务
 * 当前台不是本应用时，重新启动MainActivity
 */

@SuppressLint("NewApi")
public class JobHandlerService extends JobService {
    private static final String TAG = "KeepAliveService";

    /**
     * This is set on each onStartJob and cleared when the service is destroyed.
     */
    private static volatile Service mKeepAliveService = null;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the service.
     */
    private Handler mHandler;
    /**
     * Shared by the message posted in onStartJob and the removal in onStopJob.
     */
    private static final int MESSAGE_ID_TASK = 1;

    public JobHandlerService(){
        mHandler = new Handler(new Handler.Callback(){

            @Override
            public boolean handleMessage(Message msg) {

                // Brings MainActivity back when the foreground name lacks this app's package. On API
                // 21 and above this is a process name, below it is an activity class name.
                if (!getTopActivityInfo().contains(getPackageName())) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                }
                //所有的事情做完之后需要主动调用jobFinished()方法，告诉系统已经执行完任务；
                //jobFinished的第二个参数表示是否需要重新调度该任务
                jobFinished((JobParameters)msg.obj, false);

                return true;
            }
        });
    }

    /**
     * 判断服务是否还活着
     * @return
     */
    public static boolean isJobServiceAlive(){
        return mKeepAliveService != null;
    }

    /**
     * 通过Handler异步处理任务
     * 执行完毕后，通过jobFinished(JobParameters params, boolean needsReschedule)方法告诉系统任务已经执行完毕
     * @param params
     * @return
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        MyLog.d(TAG, "KeepAliveService----->JobService服务被启动...");
        // The field is never cleared when the job finishes, only in onDestroy, so
        // isJobServiceAlive stays true while the service object lives.
        mKeepAliveService = JobHandlerService.this;  //赋值
        //创建一个Meassage准备发送通知
        Message msg = Message.obtain(mHandler, MESSAGE_ID_TASK, params);
        //发送通知
        mHandler.sendMessage(msg);

        return true; //任务还在运行，返回true
    }

    /**
     * 任务终止前会调用
     * @param params
     * @return
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        //移除该message
        mHandler.removeMessages(MESSAGE_ID_TASK);
        MyLog.d(TAG, "KeepAliveService----->JobService服务被关闭");

        // Returning false asks the scheduler not to retry this stopped run.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mKeepAliveService = null;
    }

    /**
     * From API 21 it reads the first running process and returns its name only if that process has
     * foreground importance. Below 21 it returns the class name of the top task's top activity.
     * Otherwise it returns "", which never contains the package name, so the handler then starts
     * MainActivity.
     */
    String getTopActivityInfo() {
        String pkg = "";
        ActivityManager manager = (ActivityManager)MyApplication.PubContent.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List <ActivityManager.RunningAppProcessInfo> pis = manager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo topAppProcess = pis.get(0);
            if (topAppProcess != null && topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                pkg = topAppProcess.processName;
            }
        }
        else
        {
            List<ActivityManager.RunningTaskInfo> localList = manager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo localRunningTaskInfo = localList.get(0);
            pkg = localRunningTaskInfo.topActivity.getClassName();
        }
        return pkg;
    }
}
