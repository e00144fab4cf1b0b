/*
 * Runs whole sales through MainActivity against the operator server, its payment gateway and the
 * board. A pay button makes the gateway order, and the test marks it paid. waitDispensed then
 * waits until the board has one frame per unit, the server one detail line per unit, and the
 * order's data list is empty, and checks that the pay bar is idle again. Other tests cover gateway
 * faults with retries, payment time running out, member points and redemption codes through
 * QitaZhifuActivity, the prize wheel opened by a paid order, and board frames that are cut short
 * or unknown.
 */
package com.example.meika.recycletest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

/** Jobs 6, 7, 8, 13: WeChat/Alipay payment, points, prize wheel, board messages. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends Harness {

    /** Taps a product's picture, then its + n times. */
    static void choose(MainActivity main, int tongdao, int n) {
        // The picture click picks the channel, and the count comes from the n jia clicks:
        // choose(main, 3, 2) is later ordered at 1000.
        PicButtonView b = channel(main, tongdao);
        b.findViewById(R.id.pic_btn).performClick();
        for (int i = 0; i < n; i++) {
            b.findViewById(R.id.jia).performClick();
        }
    }

    /** Taps WeChat on the pay bar; the customer pays the order as soon as the gateway knows it. */
    String payByWechat(MainActivity main) {
        // m_Dingdanhao is read right after the click, and the wait then lasts until the gateway
        // has that order.
        main.kamHorizontalScrollView.zhifuView.wxPay.findViewById(R.id.zhifutitle).performClick();
        String dd = main.m_Dingdanhao;
        waitFor("the pay code", 20, () -> server.gateway.orders.containsKey(dd));
        // Once the order is added to paid, the kiosk's next query finds it paid.
        server.gateway.paid.add(dd);
        return dd;
    }

    void waitDispensed(MainActivity main, String... frames) {
        // All three conditions are needed, because frames, uploads and the emptied order list
        // arrive on different threads.
        waitFor("the dispensing", 60, () -> board.received.size() == frames.length && server.details.size() == frames.length
                && main.coffeeJsonClass.getData().isEmpty());
        // Frames must arrive in unit order, one per unit.
        assertEquals(Arrays.asList(frames), board.received);
        assertEquals(View.GONE, main.mLinearQr.getVisibility());
        // After a sale the purchase count is zero and the pay buttons are unlocked.
        assertEquals(0, PicButtonView.buyMaxCount);
        assertFalse(ZhifuButtonView.isLocked());
    }

    @Test
    public void wechatPaymentSavesTheOrderAndDispensesEachUnit() throws Exception {
        MainActivity main = startKiosk();
        choose(main, 1, 1);
        choose(main, 2, 1);
        String dd = payByWechat(main);
        // 10 + 15 at 80 %, as the products and the cart show it
        assertEquals(2200, (int) server.gateway.orders.get(dd));
        waitFor("the QR", 20, () -> main.mQrPayTextView.getText().toString().equals("请于60秒内完成支付"));
        // The QR text is WxzfUrl, then "wx", the order number, "f" and the amount in cents, here
        // 2200.
        assertEquals(MyApplication.WxzfUrl + "wx" + dd + "f2200", qrText(main.mQrPayImageView));
        waitDispensed(main, "FA0006002401", "FA0006002402");
        JsonObject order = server.orders.get(dd);
        // 22.0 here is the same sum as the gateway's 2200 cents.
        assertEquals(22.0, order.get("jine").getAsDouble(), 0);
        assertEquals(2, order.getAsJsonArray("data").size());
        assertEquals(1200, order.getAsJsonArray("data").get(1).getAsJsonObject().get("danjia").getAsInt());
        assertEquals(1, server.details.get(0).get("tongdao").getAsInt());
        assertEquals(25, server.details.get(0).get("status").getAsInt());
        // Channel 1 went from 5 to 4 and channel 2 from 3 to 2, on the server and on the buttons
        // alike.
        assertEquals(4, server.kucun("1001", 0, 1));
        assertEquals(2, server.kucun("1001", 0, 2));
        assertEquals(4, channel(main, 1).getKucun());
        assertEquals(2, channel(main, 2).getKucun());
    }

    @Test
    public void gatewayErrorOffersRetryAndTheFourthIsReported() throws Exception {
        MainActivity main = startKiosk();
        choose(main, 3, 1);
        // Four gateway faults: the first three each offer a retry, and the fourth is reported.
        server.gateway.faults = 4;
        main.kamHorizontalScrollView.zhifuView.wxPay.findViewById(R.id.zhifutitle).performClick();
        for (int i = 1; i <= 3; i++) {
            int tries = i;
            // mTryMakeQrCodeCount counts the failed attempts, so the loop waits for attempt i
            // before tapping the retry text.
            waitFor("the retry offer", 20, () -> main.mTryMakeQrCodeCount == tries);
            assertEquals("网络故障，点我重试", main.mQrPayTextView.getText().toString());
            main.mQrPayTextView.performClick();
        }
        // The report must not come before the fourth failure answers.
        assertFalse(logged("999"));
        waitFor("the report", 20, () -> logged("999"));
        assertEquals("网络故障，已上报维修", main.mQrPayTextView.getText().toString());
        // No fault made a gateway order, so nothing can be paid by mistake.
        assertTrue(server.gateway.orders.isEmpty());
    }

    @Test
    public void unpaidOrderResetsTheKioskWhenTimeRunsOut() throws Exception {
        MainActivity main = startKiosk();
        // Shortened from the default 60 s to 4 s so the timeout comes quickly.
        MyApplication.zhifuWaitTime = 4;
        choose(main, 3, 2);
        main.kamHorizontalScrollView.zhifuView.aliPay.findViewById(R.id.zhifutitle).performClick();
        // the order is polled while the customer looks at the code: the screen never waits on it
        stayResponsive(5);
        waitFor("the timeout", 30, () -> logged("101"));
        // Two units at 5.0 make 1000 cents on the gateway's order.
        assertEquals(1000, (int) server.gateway.orders.get(main.m_Dingdanhao));
        assertEquals(View.GONE, main.mLinearQr.getVisibility());
        assertEquals(0, PicButtonView.buyMaxCount);
        assertFalse(ZhifuButtonView.isLocked());
        assertTrue(board.received.isEmpty() && server.orders.isEmpty());

        // a gateway that answers its order queries with an error page: the time still runs out
        server.logs.clear();
        // The order queries now get an error page, which must not keep the timeout from ending the
        // sale.
        server.gateway.queryErrors = true;
        choose(main, 3, 1);
        main.kamHorizontalScrollView.zhifuView.aliPay.findViewById(R.id.zhifutitle).performClick();
        waitFor("the timeout", 30, () -> logged("101"));
        assertTrue(board.received.isEmpty() && server.orders.isEmpty());
    }

    QitaZhifuActivity openPoints(MainActivity main) {
        main.kamHorizontalScrollView.zhifuView.qitaZhifuTextView.performClick();
        return next(QitaZhifuActivity.class);
    }

    @Test
    public void pointsPaymentSpendsTheMembersPointsAndDispenses() throws Exception {
        MainActivity main = startKiosk();
        choose(main, 3, 1);
        // the last points screen has closed but is not destroyed yet, so its flag is still set
        MyApplication.checkHuiyuanBuy = true;
        QitaZhifuActivity qita = openPoints(main);
        // The points QR starts with the terminal 1001 and the jifen tag.
        String qr = qrText(qita.imageView);
        assertTrue(qr, qr.startsWith("1001^jifen^"));
        // the member takes a while to scan: the screen never waits on the polls meanwhile
        stayResponsive(3);
        // The server acts as if member o_member01 scanned the QR.
        server.scan(qr, "o_member01");
        waitDispensed(main, "FA0006002403");
        assertTrue(qita.isFinishing());
        // The member's points after paying for one unit.
        assertEquals(4500, server.jifen("o_member01"));
        assertEquals(5, server.kucun("1001", 0, 3));
    }

    @Test
    public void tooFewPointsSayItAndCloseTheScreen() throws Exception {
        MainActivity main = startKiosk();
        // 400 points are set too low for one unit of channel 3, so the sale is refused.
        server.data.getAsJsonArray("members").get(0).getAsJsonObject().addProperty("jifen", 400);
        choose(main, 3, 1);
        QitaZhifuActivity qita = openPoints(main);
        server.scan(qrText(qita.imageView), "o_member01");
        waitFor("the refusal", 30, qita::isFinishing);
        assertTrue(ShadowToast.showedToast("积分不足"));
        assertEquals(View.GONE, main.mLinearQr.getVisibility());
        assertTrue(board.received.isEmpty() && server.orders.isEmpty());
        assertEquals(400, server.jifen("o_member01"));
    }

    @Test
    public void redemptionCodeDispensesItsGoodsAndIsMarkedUsed() throws Exception {
        // Goods 104 (channel 6, three left) stand on the second cabinet alone.
        secondCabinet().getAsJsonArray("detail").get(5).getAsJsonObject().addProperty("kucun", 3);
        JsonObject code = server.data.getAsJsonArray("duihuanma").get(0).getAsJsonObject();
        // Leaves one item in the code: two units of goods 104.
        code.getAsJsonArray("items").remove(1);
        code.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("pinzhong", 104);
        code.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("shuliang", 2);
        MainActivity main = startKiosk();
        choose(main, 2, 1);
        QitaZhifuActivity qita = openPoints(main);
        for (char c : "20240001".toCharArray()) {
            qita.onInsertKeyEvent("" + c);
        }
        qita.findViewById(R.id.quedingTextView).performClick();
        // Two units of one goods give two identical frames.
        waitDispensed(main, "FA0106002406", "FA0106002406");
        waitFor("saveduihuan.php", 10, () -> code.get("used").getAsBoolean());
        // Three in stock minus two dispensed leaves 1.
        assertEquals(1, server.kucun("1001", 1, 6));
        assertEquals(1, channel(main, 6).getKucun());

        // a second code asks for more than is left: only the one left goes out, and the code's use
        // reaches a server that failed to take it at first
        JsonObject more = code.deepCopy();
        more.addProperty("code", "20240002");
        more.addProperty("used", false);
        more.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("shuliang", 3);
        server.data.getAsJsonArray("duihuanma").add(more);
        board.received.clear();
        server.details.clear();
        // saveduihuan.php is marked broken, so the first save of this code's use fails.
        server.broken.put("saveduihuan.php", false);
        choose(main, 2, 1);
        qita = openPoints(main);
        for (char c : "20240002".toCharArray()) {
            qita.onInsertKeyEvent("" + c);
        }
        qita.findViewById(R.id.quedingTextView).performClick();
        waitDispensed(main, "FA0106002406");
        assertTrue(ShadowToast.showedToast("盲盒数量不足，剩余部分可继续兑换"));
        assertEquals(0, channel(main, 6).getKucun());
        // While the save fails, the code stays unused on the server.
        assertFalse(more.get("used").getAsBoolean());
        server.broken.remove("saveduihuan.php");
        // With the script working again, the stored use reaches the server without a new sale.
        waitFor("saveduihuan.php once the server is back", 10, () -> more.get("used").getAsBoolean());
    }

    @Test
    public void redemptionCodeRefusedOrUnreachableIsToldAndFreesThePayButtons() throws Exception {
        MainActivity main = startKiosk();
        choose(main, 2, 1);
        // the customer first took WeChat, then turns to a redemption code
        main.kamHorizontalScrollView.zhifuView.wxPay.findViewById(R.id.zhifutitle).performClick();
        waitFor("the pay code", 20, () -> main.mQrPayTextView.getText().toString().equals("请于60秒内完成支付"));
        QitaZhifuActivity qita = openPoints(main);
        for (char c : "99999999".toCharArray()) {
            qita.onInsertKeyEvent("" + c);
        }
        qita.findViewById(R.id.quedingTextView).performClick();
        waitFor("the refusal", 10, qita::isFinishing);
        assertTrue(ShadowToast.showedToast("无效兑换码"));
        assertFalse(ZhifuButtonView.isLocked());

        // Breaking orderquery.php makes the code lookup fail, which must leave the screen open for
        // a retry.
        server.broken.put("orderquery.php", false);
        qita = openPoints(main);
        for (char c : "20240001".toCharArray()) {
            qita.onInsertKeyEvent("" + c);
        }
        qita.findViewById(R.id.quedingTextView).performClick();
        waitFor("the failure told", 10, () -> ShadowToast.showedToast("兑换码查询失败，请重试"));
        assertFalse(qita.isFinishing());
        assertTrue(board.received.isEmpty());
    }

    /**
     * Pays one unit of channel 3 by WeChat and spins the wheel that the paid order opens; with
     * drawBroken the draw's script answers nothing for the first seconds.
     */
    ChoujiangActivity spin(MainActivity main, int slice, boolean drawBroken) throws InterruptedException {
        // Ignores the bound and always returns slice, so the server's draw lands on the slice
        // given.
        server.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return slice;
            }
        };
        choose(main, 3, 1);
        payByWechat(main);
        // The wheel screen is started only once the paid order's status becomes 1.
        waitFor("the wheel", 30, () -> main.coffeeJsonClass.getStatus() == 1);
        ChoujiangActivity choujiang = next(ChoujiangActivity.class);
        if (drawBroken) {
            // Broken only after the wheel opens, so that only the draw itself goes unanswered.
            server.broken.put("fudai_choujiang.php", true);
        }
        ((ViewGroup) choujiang.wheelSurfView).getChildAt(0).performClick();
        if (drawBroken) {
            // the empty answer is asked again, and the screen stays live meanwhile
            stayResponsive(3);
            server.broken.remove("fudai_choujiang.php");
        }
        waitFor("the spin", 30, () -> {
            // Each check moves the looper's clock on 0.5 s so the spin animation runs to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return choujiang.isFinishing();
        });
        return choujiang;
    }

    @Test
    public void paidOrderWithPrizeSpinsTheWheelToTheDrawnSlice() throws Exception {
        MainActivity main = startKiosk();
        ChoujiangActivity choujiang = spin(main, 0, true);
        Object config = ReflectionHelpers.getField(choujiang.wheelSurfView, "config");
        assertArrayEquals(new String[]{"小福袋", "优惠券", "100积分"}, ReflectionHelpers.getField(config, "mDeses"));
        assertArrayEquals(new Integer[]{0xFFFF7F50, 0xFF87CEEB, 0xFF9ACD32}, ReflectionHelpers.getField(config, "mColors"));
        // The server recorded the drawn prize under this order number.
        assertEquals("小福袋", server.draws.get(main.m_Dingdanhao).get("jp").getAsString());
        ZhongjianActivity zhongjian = next(ZhongjianActivity.class);
        assertEquals("恭喜你获得奖品\n小福袋", ((TextView) zhongjian.findViewById(R.id.jiangpinText)).getText().toString());
    }

    @Test
    public void prizeAlreadyHeldShowsAMessageAndNoSliceSaysDrawFailed() throws Exception {
        MainActivity main = startKiosk();
        // Slice 1 is the second entry in mDeses, so this prize comes as a dialog message.
        spin(main, 1, false);
        assertEquals("恭喜你获得奖品优惠券,请在公众号中申请兑换",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitDispensed(main, "FA0006002403");
        board.received.clear();
        server.details.clear();
        // With every chance at 0, the draw finds no slice and the kiosk shows the failure toast.
        for (JsonElement p : server.terminal("1001").getAsJsonArray("choujiangresdetail")) {
            p.getAsJsonObject().addProperty("gailv", 0);
        }
        spin(main, 0, false);
        assertTrue(ShadowToast.showedToast("抽奖失败"));
    }

    @Test
    public void boardRepliesAreSavedWithTheLineAndDoorFramesPosted() throws Exception {
        MainActivity main = startKiosk();
        // One pickup error on the board, which the saved line then shows as errorCount 1.
        board.pickupErrors = 1;
        choose(main, 5, 1);
        String dd = payByWechat(main);
        waitDispensed(main, "FA0006002405");
        JsonObject line = server.details.get(0);
        assertEquals(dd, line.get("dingdanhao").getAsString());
        assertEquals(29, line.get("status").getAsInt());
        assertEquals(1, line.get("errorCount").getAsInt());
        assertTrue(server.logs.stream().anyMatch(l -> "09".equals(l.get("c")) && "即将缺货".equals(l.get("t"))));
        // a frame cut short on the line is passed over, and later frames still come through
        board.push("fa0005");
        // The pause keeps the cut-short frame apart from the full frame that follows.
        Thread.sleep(200);
        board.push("fa0005002e01");
        waitFor("the door log", 10, () -> server.logs.stream().anyMatch(l -> "unloker.php".equals(l.get("page")) && "2e01".equals(l.get("c"))));
    }

    @Test
    public void unknownFrameDuringDispenseIsWrittenToTheCrashLogAndPosted() throws Exception {
        MainActivity main = startKiosk();
        choose(main, 1, 1);
        String dd = payByWechat(main);
        // one main-looper task at a time up to the dispense: the board's OK stays unhandled, the unit under way
        long end = System.currentTimeMillis() + 30000;
        while ((board.received.isEmpty() || main.mCurrentCoffee.getStatus() != 25) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle() || !board.received.isEmpty()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Sends a frame the kiosk does not know while the unit is under way.
        board.unknown();
        Path crash = Paths.get("/sdcard/crash/serialwarm.log");
        String expected = "订单号：" + dd + "    种类：101\r\n5a0105009901\r\n";
        // Polls for up to 200 times 50 ms, 10 s, until the crash log holds the order, its goods
        // and the frame.
        for (int i = 0; i < 200 && !(Files.exists(crash) && Files.readString(crash).contains(expected)); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readString(crash).contains(expected));
        waitFor("the report", 10, () -> logged("799"));
        // The unknown frame must not stop the sale; the unit is still dispensed.
        waitDispensed(main, "FA0006002401");
    }
}
