package com.example.meika.recycletest;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.meika.recycletest.database.DatabaseOpenHelper;
import com.example.meika.recycletest.stubs.Board;
import com.example.meika.recycletest.stubs.KioskStart;
import com.example.meika.recycletest.stubs.OperatorServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins for each test and drives the app the way Android would. */
public abstract class Harness {
    static final File SU_LOG = new File(System.getenv().getOrDefault("SU_LOG", "/tmp/su-stand-in.log"));
    OperatorServer server;
    Board board;
    /** The kiosk started by launch(), to take it through stop and restart. */
    static ActivityController<? extends MainActivity> kiosk;
    /** The screen next() started last. */
    static ActivityController<? extends Activity> shown;

    @Before
    public void startStandIns() throws Exception {
        server = OperatorServer.start();
        board = Board.get();
        board.received.clear();
        board.pickupErrors = 0;
        board.device = null;
        SU_LOG.delete();
        // a fresh process: the app keeps this state in statics
        MyApplication.IsExit = false;
        MyApplication.ready = false;
        PicButtonView.buyMaxCount = 0;
        PicButtonView.mPrePicButtonView = null;
        MyApplication.IsShow3D = false;
        MyApplication.guanggaoActivityLiving = false;
        MyApplication.zhifuWaitTime = 60;
        MyApplication.checkHuiyuanBuy = false;
        BuhuoButtonView.mYijianBuman = false;
        // the kiosk's storage permission was granted when it was set up
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DatabaseOpenHelper.getInstance().dropDb();
        ReflectionHelpers.setStaticField(JobSchedulerManager.class, "mJobManager", null);
        ReflectionHelpers.setStaticField(JobHandlerService.class, "mKeepAliveService", null);
    }

    @After
    public void stopStandIns() throws InterruptedException {
        MyApplication.IsExit = true;
        // end this test's watchdogs now, before the next test's fresh process state wakes them
        MyApplication.CheckJishu = 1;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof CheckTime) {
                t.interrupt();
                t.join(2000);
            }
        }
        server.stop();
    }

    /** Runs the main looper until cond holds; the app's callbacks sleep on it, so time is real. */
    static void waitFor(String what, int seconds, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for that many seconds of real time; fails if one turn of it holds up the screen for 0.9 s. */
    static void stayResponsive(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            long turn = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            long took = System.currentTimeMillis() - turn;
            assertTrue("the screen froze for " + took + " ms", took < 900);
            Thread.sleep(20);
        }
    }

    /** Starts the manifest's launcher activity. */
    static MainActivity launch() throws Exception {
        Intent intent = MyApplication.PubContent.getPackageManager().getLaunchIntentForPackage(MyApplication.PubContent.getPackageName());
        kiosk = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent).setup();
        return kiosk.get();
    }

    /** Starts the activity that the app asked for next, as Android would. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        shown = Robolectric.buildActivity(type, intent).setup();
        return type.cast(shown.get());
    }

    /** Stores terminal 1001 as the basic-settings save does. */
    static void storeTerminal() {
        KioskStart.storeTerminal("1001");
    }

    /** A stored terminal, the kiosk started and its goods loaded. */
    static MainActivity startKiosk() throws Exception {
        storeTerminal();
        MainActivity main = launch();
        waitFor("the goods", 30, () -> main.ListButton.size() == 6 && main.ready);
        return main;
    }

    /** The text of the QR code an ImageView shows, as a phone would read it. */
    static String qrText(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** Moves terminal 1001's second layer (channels 4-6) to a second cabinet, comid 1; returns the terminal. */
    JsonObject secondCabinet() {
        JsonObject t = server.terminal("1001");
        t.getAsJsonArray("tongdao").get(1).getAsJsonObject().addProperty("comid", 1);
        for (JsonElement e : t.getAsJsonArray("detail")) {
            if (e.getAsJsonObject().get("tongdao").getAsInt() > 3) {
                e.getAsJsonObject().addProperty("comid", 1);
            }
        }
        return t;
    }

    static PicButtonView channel(MainActivity main, int tongdao) {
        for (PicButtonView b : main.ListButton) {
            if (b.getTongdaoId() == tongdao) {
                return b;
            }
        }
        throw new AssertionError("no channel " + tongdao);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    boolean logged(String code) {
        return server.logs.stream().anyMatch(l -> code.equals(l.get("c")));
    }

    static String suLog() throws Exception {
        return SU_LOG.exists() ? new String(Files.readAllBytes(SU_LOG.toPath()), "UTF-8") : "";
    }
}
