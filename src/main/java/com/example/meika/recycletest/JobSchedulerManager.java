/*
 * A singleton that schedules and cancels the periodic job run by JobHandlerService; both methods
 * do nothing below API 21. getJobSchedulerInstance builds it lazily from the first context given
 * and keeps that context. startJobScheduler returns early while a JobHandlerService instance
 * exists. Otherwise it schedules job 1 to repeat, persist across reboots and run only while
 * charging. stopJobScheduler cancels every job this app has scheduled.
 */
package com.example.meika.recycletest;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * JobScheduler的管理类
 * 1.对接口进行封装
 * 2.对版本控制进行判断，21以下不执行任何方法
 *
 */

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager {
    //定义当前对象
    private static JobSchedulerManager mJobManager;
    //定义服务ID
    private static final int JOB_ID = 1;
    //context 上下文
    private static Context mContext;
    //jobManager对象
    private JobScheduler mJobScheduler;

    /**
     * 构造方法
     * 获取系统的服务
     */
    private JobSchedulerManager(Context ctxt) {
        mContext = ctxt;
        mJobScheduler = (JobScheduler) ctxt.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }


    /**
     * 获取JobSchedulerManager实例对象
     *
     * @param context
     * @return
     */
    public static final JobSchedulerManager getJobSchedulerInstance(Context context) {
        // Only the first call's context is used; contexts passed later are ignored.
        if (mJobManager == null) {
            mJobManager = new JobSchedulerManager(context);
        }
        return mJobManager;
    }

    /**
     * 开启JobScheduler
     * 服务已存活或当前sdk版本小于5.0时，不执行
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void startJobScheduler() {
        if (JobHandlerService.isJobServiceAlive()||isBelowLOLLIPOP()) {  //服务存活的话，直接返回，什么都不需要做
            return;
        }
        //获取jobInfo的构造器Builder
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, JobHandlerService.class));
        //设置任务周期时间
        builder.setPeriodic(3000);
        //设置当设备重启的时候调用该job工作
        builder.setPersisted(true);// 这个选项需要权限：android.permission.RECEIVE_BOOT_COMPLETED
        //设置设备充电的时候调用该Job工作
        builder.setRequiresCharging(true);
        //构造jobInfo
        JobInfo info = builder.build();
        //开启job
        mJobScheduler.schedule(info);

    }

    /**
     * 关闭JOB调度
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void stopJobScheduler() {
        if (isBelowLOLLIPOP()) {
            return;
        }
        // Cancels all jobs of this app, not only JOB_ID.
        mJobScheduler.cancelAll();
    }


    /**
     * 判断当前的版本系统版本是不是小于Lollipop版本
     * @return
     */
    private boolean isBelowLOLLIPOP() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
