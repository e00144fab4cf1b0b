// The start command (not part of the app): launches the app the way Android does, through the
// manifest's launcher activity, under Robolectric with the stand-ins of stubs/ (operator server and
// payment gateway on loopback, cabinet board on the serial line, su on PATH), follows the screens
// it opens, then writes a screenshot of the screen it reaches to target/start-screen.png and prints
// that screen's texts. With -Dkiosk.zdid=<terminal> it first stores that terminal as the settings
// screen's save does, so the kiosk itself starts.
package com.example.meika.recycletest.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.meika.recycletest.MyApplication;
import com.example.meika.recycletest.database.oper.ClientOper;
import com.example.meika.recycletest.database.tableclass.TClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskStart {

    @Test
    public void start() throws Exception {
        OperatorServer server = OperatorServer.start();
        String zdid = System.getProperty("kiosk.zdid", "");
        if (!zdid.isEmpty()) {
            storeTerminal(zdid);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // follow the screens the app opens, letting its requests and downloads finish on the way
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                // the clock moves with real time, so fade-ins and delays play out
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // the permission request has no component: it is the system's screen, not the app's
            do {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (screenshot: target/start-screen.png)");
        print(root);
        server.stop();
    }

    /** Stores the terminal as the basic-settings save does, with the addresses of the settings. */
    public static void storeTerminal(String zdid) {
        TClient client = new TClient();
        client.setId(1);
        client.setZdid(zdid);
        client.setWebbase(MyApplication.BaseWeb);
        client.setWebzhifu(MyApplication.ZhifuWeb);
        client.setWebdb(MyApplication.OperaterWeb);
        client.setChuankou("ttyS2");
        client.setBitrate(38400);
        client.setNomic(1);
        new ClientOper().addClient(client);
    }

    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
