/*
 * Exercises the kiosk's background work under Robolectric. Uploads that fail while the operator
 * server is down are kept in the sell table through SellOper, and CheckTime's resend round sends
 * them again once a server is back. The job scheduled at start-up is checked to bring MainActivity
 * to the front only when another process is foreground. UpdateApp is checked to install a newer
 * version through su and report it to the server's log. Each test uses the server and board that
 * Harness starts, and drives the main looper itself because the app's callbacks run on it.
 */
package com.example.meika.recycletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.example.meika.recycletest.database.oper.SellOper;
import com.example.meika.recycletest.database.tableclass.TSell;
import com.example.meika.recycletest.stubs.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 14 and 15: offline sales, keep-alive service, update check and the posted logs. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends Harness {

    @Test
    public void salesUnsentWhileServerIsDownAreStoredAndResentOnceItIsBack() throws Exception {
        // startKiosk waits for six goods and ready, so the server must be up here; stopping it
        // only afterwards makes both uploads below fail.
        MainActivity main = startKiosk();
        server.stop();
        // a paid order as Pay and ChuhuoOk save it: the order, then its dispensed line
        CoffeeData line = new CoffeeData();
        // The order number D0001 is what later ties this line to the server's orders map.
        line.dingdanhao = "D0001";
        line.pinzhong = 101;
        line.shuliang = 1;
        line.zdid = "1001";
        // Set on the activity before either SaveChuhuo thread starts, so the order being uploaded
        // is in place when they run.
        main.coffeeJsonClass = new CoffeeJsonClass();
        main.coffeeJsonClass.data = new ArrayList<>(Collections.singletonList(line));
        main.coffeeJsonClass.setDingdanhao("D0001");
        main.coffeeJsonClass.setZdid("1001");
        new SaveChuhuo("savemain.php").start();
        new SaveChuhuo("savedetail.php", line).start();
        // One stored row per failed upload, so two rows mean both the main and the detail call
        // failed; waitFor keeps the main looper running meanwhile.
        waitFor("both failed uploads stored", 10, () -> stored() == 2);

        // With the server still stopped, a resend round must keep both rows rather than drop them.
        resend();
        assertEquals(2, stored());
        // Harness's @After stops whatever server the field holds, so the new one is assigned back
        // to it.
        server = OperatorServer.start();
        resend();
        // No rows left, the order under D0001 and one detail line show that both stored uploads
        // reached the new server and were then removed.
        assertEquals(0, stored());
        assertTrue(server.orders.containsKey("D0001"));
        assertEquals(1, server.details.size());
    }

    @Test
    public void startUpSchedulesKeepAliveJobThatBringsKioskToFront() throws Exception {
        storeTerminal();
        MainActivity main = launch();
        // Harness clears JobSchedulerManager's static manager before each test, so the first
        // pending job comes from this launch.
        JobInfo job = ((JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(JobHandlerService.class.getName(), job.getService().getClassName());
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        JobHandlerService service = Robolectric.setupService(JobHandlerService.class);
        // Drops the activities started by the launch, so the next getNextStartedActivity sees only
        // what the job starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // A launcher as the foreground process means the kiosk is not in front, so the job is
        // expected to start MainActivity again.
        shadowOf(am).setProcesses(Collections.singletonList(front("com.android.launcher3")));
        service.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).getIsJobFinished());

        // With the kiosk's own package in the foreground, the second run must start nothing.
        shadowOf(am).setProcesses(Collections.singletonList(front(main.getPackageName())));
        service.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void updateCheckInstallsOnlyANewerVersionAndLogsReachServer() throws Exception {
        startKiosk();
        // the start-up check found the server's version 1, the app's own: nothing to do
        waitFor("the kiosk's ready log", 5, () -> server.logs.stream().anyMatch(l -> "90003".equals(l.get("c"))
                && "1001".equals(l.get("z")) && "dongzuo".equals(l.get("k")) && "全部资源准备完毕".equals(l.get("t"))));
        // No 301 log yet, because the server's version matches the app's.
        assertFalse(logged("301"));
        server.data.getAsJsonObject("app").addProperty("version", 2);
        UpdateApp.checkVersion();
        // Harness deletes SU_LOG before each test, so its existence marks this install's su call.
        waitFor("the install", 20, SU_LOG::exists);
        assertEquals("su stdin: pm install -r /sdcard/Download/recycletest.apk\n", suLog());
        assertTrue(logged("301"));
    }

    /**
     * Counts the sell rows still waiting to be sent; a null list from loadSellInfo counts as zero.
     */
    static int stored() {
        List<TSell> sells = new SellOper().loadSellInfo();
        return sells == null ? 0 : sells.size();
    }

    /** CheckTime's resend round on its own thread, while the main looper delivers the replies. */
    static void resend() {
        // Buxie runs off the main thread because its replies arrive on the main looper, which the
        // waitFor below keeps turning.
        Thread checkTime = new Thread(() -> new CheckTime().Buxie());
        checkTime.start();
        waitFor("the resend round to end", 20, () -> !checkTime.isAlive());
        assertTrue(MyApplication.buxieOk);
    }

    /**
     * A process entry under the given name with pid 1, marked foreground, for the shadow
     * ActivityManager's process list.
     */
    static RunningAppProcessInfo front(String process) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(process, 1, null);
        p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return p;
    }
}
