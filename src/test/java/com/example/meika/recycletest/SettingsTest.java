package com.example.meika.recycletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.serialport.SerialPortFinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.meika.recycletest.database.oper.ClientOper;
import com.example.meika.recycletest.database.tableclass.TClient;
import com.example.meika.recycletest.spinners.CommonData;
import com.example.meika.recycletest.spinners.Quyu;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Jobs 1, 2, 10, 11, 12: first run, basic settings, maintenance login, restock, other settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Harness {

    @Test
    public void firstRunOpensSettingsWithThreeTabs() throws Exception {
        launch();
        // The test expects the first run to pass from the login screen to settings without any
        // scan.
        next(LoginActivity.class);
        SettingsActivity settings = next(SettingsActivity.class);
        TabLayout tabs = settings.findViewById(R.id.myTab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("基础参数", tabs.getTabAt(0).getText());
        assertEquals("补货设置", tabs.getTabAt(1).getText());
        assertEquals("其他设置", tabs.getTabAt(2).getText());
    }

    @Test
    public void basicSettingsFillFromServerSaveTerminalAndKioskStarts() throws Exception {
        MainActivity main = launch();
        next(LoginActivity.class);
        // The kiosk is held back while the settings are filled in, and restarted at the end to
        // show that it picks up the saved values.
        kiosk.pause().stop();
        SettingsActivity settings = next(SettingsActivity.class);
        BasicFragment basic = page(settings, BasicFragment.class);
        // The terminal spinner is the last step of the cascade province, city, district, service
        // point, terminal, so once it has entries every earlier spinner has been filled from the
        // server.
        waitFor("the area cascade", 20, () -> basic.spinnerZhongduan.getCount() > 0);
        assertEquals("山东省", ((Quyu) basic.spinnerSheng.getSelectedItem()).getAreaname());
        assertEquals("青岛市", ((Quyu) basic.spinnerShi.getSelectedItem()).getAreaname());
        assertEquals("市南区", ((Quyu) basic.spinnerQu.getSelectedItem()).getAreaname());
        assertEquals("五四广场", ((CommonData.DataBean) basic.spinnerBudian.getSelectedItem()).get$3$());
        assertEquals("五四广场1号柜", ((CommonData.DataBean) basic.spinnerZhongduan.getSelectedItem()).get$4$());
        // The serial port spinner offers one entry per device path that SerialPortFinder reports.
        assertEquals(new SerialPortFinder().getAllDevicesPath().length, basic.spinnerChuankou.getCount());
        assertEquals(3, basic.spinnerBanka.getCount());
        // The selected port is kept so the test can check it is the device the board is opened on
        // after the restart.
        String port = ((Quyu) basic.spinnerChuankou.getSelectedItem()).getArea();
        // Points the operator address at the local server so the restarted kiosk talks to it.
        String oper = "http://localhost:" + server.port + "/oper/";
        basic.mWebOper.setText(oper);

        // The save writes a single client row built from the current selections: terminal 1001,
        // service point 21 and the selected district's code.
        basic.mButton.performClick();
        TClient saved = new ClientOper().loadClient().get(0);
        assertEquals("1001", saved.getZdid());
        assertEquals("21", saved.getBdid());
        assertEquals("863700202", saved.getArea());
        assertEquals("1001", MyApplication.Zdid);
        // The save also sets $9$ to 1 on the server's first terminal row and sends log 002, both
        // of which arrive asynchronously.
        waitFor("the server's update and log 002", 10, () -> logged("002")
                && server.data.getAsJsonArray("area_zhongduan").get(0).getAsJsonObject().get("$9$").getAsInt() == 1);

        settings.finish();
        kiosk.restart().resume();
        // Six buttons and the ready flag show that the kiosk came up with the stored terminal.
        waitFor("the kiosk", 30, () -> main.ListButton.size() == 6 && main.ready);
        assertEquals(oper, MyApplication.OperaterWeb);
        assertEquals(port, board.device);
    }

    @Test
    public void laterSaveUpdatesTheStoredTerminal() throws Exception {
        // a second district of 青岛市, with its own service point and terminal
        server.data.getAsJsonArray("areas").add(JsonParser.parseString("{\"kind\": 3, \"p\": \"8637002\", \"area\": \"863700203\", \"areaname\": \"市北区\"}"));
        // Each added row names its parent in the cascade in $2$: service point 22 lies in district
        // 863700203, and terminal 1002 lies at service point 22.
        server.data.getAsJsonArray("area_budian").add(JsonParser.parseString("{\"$1$\": \"22\", \"$2$\": \"863700203\", \"$3$\": \"台东\"}"));
        server.data.getAsJsonArray("area_zhongduan").add(JsonParser.parseString("{\"$1$\": \"1002\", \"$2$\": \"22\", \"$3$\": \"TD01\", \"$4$\": \"台东1号柜\", \"$9$\": 0}"));
        launch();
        next(LoginActivity.class);
        SettingsActivity settings = next(SettingsActivity.class);
        BasicFragment basic = page(settings, BasicFragment.class);
        waitFor("the area cascade", 20, () -> basic.spinnerZhongduan.getCount() > 0);
        // The first save stores the terminal as it stands, so the later saves must update that
        // row.
        basic.mButton.performClick();
        // another district: its service points come to the service point spinner
        basic.spinnerQu.setSelection(1);
        // frame() runs inside the condition because the spinners report a new selection to their
        // listeners only when a frame is drawn, and that listener is what reloads the service
        // points.
        waitFor("市北区's service point", 20, () -> frame() && "台东".equals(((CommonData.DataBean) basic.spinnerBudian.getSelectedItem()).get$3$()));
        // The test expects board entry 0 to be stored as Nomic 1 and entry 1 as Nomic 2.
        basic.spinnerBanka.setSelection(1);
        // an empty bit rate aborts the save
        basic.mBitRate.setText("");
        basic.mButton.performClick();
        // The stored row still has Nomic 1, so the aborted save changed nothing.
        assertEquals(1, new ClientOper().loadClient().get(0).getNomic());
        basic.mBitRate.setText("38400");
        basic.mButton.performClick();
        List<TClient> saved = new ClientOper().loadClient();
        // Saving again replaces the single stored row instead of adding a second one.
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getNomic());

        // the pager lets the page go and takes it back, as when it leaves the pager's window: the
        // page's new view is set up again
        View first = basic.getView();
        // Detaching and attaching destroys the page's view and builds a new one, so the fields and
        // the click listener must be bound again.
        settings.getSupportFragmentManager().beginTransaction().detach(basic).commitNow();
        settings.getSupportFragmentManager().beginTransaction().attach(basic).commitNow();
        View save = basic.getView().findViewById(R.id.saveButton);
        assertTrue(first != basic.getView() && save == basic.mButton && save.hasOnClickListeners());
    }

    /**
     * Each non-empty channel typed in is sent as a dispense frame FA 00 06 00 24 followed by the
     * channel as one hex byte: "3" becomes 03 and "26" becomes 1A.
     */
    @Test
    public void autoCheckSendsTestDispenseOfTypedChannelInHex() throws Exception {
        launch();
        next(LoginActivity.class);
        BasicFragment basic = page(next(SettingsActivity.class), BasicFragment.class);
        // an empty channel sends nothing
        basic.mTongdao.setText("");
        basic.mButtonCheck.performClick();
        basic.mTongdao.setText("3");
        basic.mButtonCheck.performClick();
        basic.mTongdao.setText("26");
        basic.mButtonCheck.performClick();
        // Exactly two frames arrive, because the click with an empty channel sent nothing.
        waitFor("two test frames", 5, () -> board.received.size() == 2);
        assertEquals("FA0006002403", board.received.get(0));
        assertEquals("FA000600241A", board.received.get(1));
    }

    /**
     * The maintainer weihu01 scans the login QR, and the test expects log 001 to carry that
     * maintainer's name.
     */
    @Test
    public void threeQuickTapsAndScanOpenSettingsLoggedWithUser() throws Exception {
        login(startKiosk());
        waitFor("log 001 naming 李工", 10, () -> server.logs.stream()
                .anyMatch(l -> "001".equals(l.get("c")) && l.get("t").contains("李工")));
    }

    @Test
    public void loginWithoutScanGivesUpAfter58s() throws Exception {
        MainActivity main = startKiosk();
        tapHiddenButton(main);
        LoginActivity login = next(LoginActivity.class);
        // the login is polled meanwhile: the screen never waits on it
        stayResponsive(6);
        // At 57 seconds without a scan the login screen is still open, and one more second closes
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertFalse(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login.isFinishing());
        // No other screen is started, so the timeout only closes the login screen and settings
        // never opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shown.destroy(); // as Android does with a finished screen: its poller stops
    }

    /**
     * The six cells show cabinet 0, channels 1 to 6, with the server's stock and capacity; filling
     * all and saving sets each stock to its capacity.
     */
    @Test
    public void restockFillAllThenTwoChangedChannels() throws Exception {
        MainActivity main = startKiosk();
        BuhuoFragment buhuo = page(login(main), BuhuoFragment.class);
        List<BuhuoButtonView> cells = buhuo.mListButtonView;
        // Expected stock and capacity for channels 1 to 6, in order.
        int[] kucun = {5, 3, 6, 8, 2, 0};
        int[] rongliang = {8, 8, 6, 8, 6, 6};
        for (int i = 0; i < 6; i++) {
            assertEquals("0-" + (i + 1), cells.get(i).Title);
            assertEquals(kucun[i], cells.get(i).getValue());
            assertEquals(rongliang[i], cells.get(i).getMaxValue());
        }
        find(buhuo.mBaseLayout, "一键补满").performClick();
        find(buhuo.mBaseLayout, "保存").performClick();
        // After filling, channel 2 holds its capacity of 8 and channel 6 its capacity of 6.
        waitFor("all channels full on the server", 10, () -> server.kucun("1001", 0, 2) == 8 && server.kucun("1001", 0, 6) == 6);
        assertEquals(6, channel(main, 6).getKucun());

        // After filling, channels 1 and 2 both hold 8, so dragging moves them to 7 and 6.
        drag(cells.get(0), 7);
        drag(cells.get(1), 6);
        // a sale the server knows of meanwhile: an unchanged channel must not be sent back
        server.terminal("1001").getAsJsonArray("detail").get(3).getAsJsonObject().addProperty("kucun", 5);
        find(buhuo.mBaseLayout, "保存").performClick();
        waitFor("channels 1 and 2 on the server", 10, () -> server.kucun("1001", 0, 1) == 7 && server.kucun("1001", 0, 2) == 6);
        // Channel 4 keeps the server's 5, which shows that the save sent only the two channels
        // that were dragged.
        assertEquals(5, server.kucun("1001", 0, 4));
        assertEquals(7, channel(main, 1).getKucun());
        assertEquals(6, channel(main, 2).getKucun());
    }

    @Test
    public void otherSettingsOpenDoorRebootAdbAndDesktop() throws Exception {
        // 退出 is not clicked: its System.exit(0) would end the test JVM.
        SettingsActivity settings = login(startKiosk());
        ((TabLayout) settings.findViewById(R.id.myTab)).getTabAt(2).select();
        // Idling lets the tab switch create the other-settings page before page() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        ElesFragment eles = page(settings, ElesFragment.class);
        eles.spinnerChuankou.setSelection(1);
        eles.buttonKaisuo.performClick();
        find(eles.mViewFragment, "重启").performClick();
        find(eles.mViewFragment, "开启ADB").performClick();
        find(eles.mViewFragment, "桌面").performClick();
        // The door-open frame carries cabinet byte 01 and command 2E, which the board answers.
        waitFor("the door frame", 5, () -> board.received.contains("FA0106002E01"));
        assertEquals("su stdin: reboot\nsu stdin: setprop service.adb.tcp.port 5555\nsu stdin: stop adbd\nsu stdin: start adbd\n", suLog());
        assertTrue(((TextView) eles.mViewFragment.findViewById(R.id.contentIp)).getText().toString().matches("(\\d+\\.\\d+\\.\\d+\\.\\d+)+"));
        // The desktop button starts an activity with the home category.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        waitFor("logs 008, 004, 005, 006", 10, () -> logged("008") && logged("004") && logged("005") && logged("006"));
    }

    /** Lets the screen draw a frame, where spinners tell their listeners what is selected. */
    static boolean frame() {
        // Always returns true, so it can run inside a waitFor condition and hand the result to the
        // check that follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    static void tapHiddenButton(MainActivity main) {
        // a kiosk has been up a while: the taps are measured against the time since boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View go = main.findViewById(R.id.goSetting);
        // The three clicks are made with no idling between them, so they count as quick taps.
        for (int i = 0; i < 3; i++) {
            go.performClick();
        }
    }

    /** The maintenance login: three quick taps, then the maintainer scans the login QR. */
    SettingsActivity login(MainActivity main) throws Exception {
        // Runs the full maintenance login: the hidden taps open the login screen, the server is
        // told of a scan of its QR text, and the test waits for the login to open settings.
        tapHiddenButton(main);
        LoginActivity login = next(LoginActivity.class);
        // scan() returns false when the QR text does not split into at least three "^" parts, so
        // this assertion catches a QR that is not in the zdid^kind^code form.
        assertTrue(server.scan(qrText(login.findViewById(R.id.loginQr)), "weihu01"));
        // Uses peek so the started activity stays queued for next() to take.
        waitFor("the login", 20, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(SettingsActivity.class);
    }

    /**
     * Returns the first fragment of the requested type; when there is none it throws an
     * AssertionError naming the missing page.
     */
    static <T extends Fragment> T page(SettingsActivity settings, Class<T> type) {
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the given text, or null when no view matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A finger drags the picker's wheel down until it shows that number, as its touch handling scrolls it. */
    static void drag(BuhuoButtonView cell, int value) {
        // Scrolls one pixel at a time, for at most 1000 steps, and only while the value is above
        // the target, so it can only lower the value; a target above the current value leaves the
        // picker unchanged, and the assertion then fails.
        for (int i = 0; i < 1000 && cell.getValue() > value; i++) {
            cell.mNumberPicker.scrollBy(0, 1);
        }
        assertEquals(value, cell.getValue());
    }
}
