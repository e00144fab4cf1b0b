/*
 * Drives the kiosk's main screen through start-up, choosing goods, the cart and idle behaviour.
 * Start-up uses a locally stored terminal and loads its goods either from the server or, offline,
 * from the layout saved in the client table. Further tests cover one grid page per cabinet, and
 * choosing by taps on either half of a picture or with the jia and jian buttons, within stock and
 * the per-purchase cap. They also cover the sold-out mall QR, the cart screen, the idle reset to
 * AdsActivity and the top player's loop. Helpers tap pictures, read the pay bar's count and the
 * playing video URI, and count CheckTime threads.
 */
package com.example.meika.recycletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.example.meika.recycletest.database.oper.ClientOper;
import com.example.meika.recycletest.database.tableclass.TClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;

/** Jobs 3, 4, 5, 9: kiosk start, choosing goods, cart, idle ads and players. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest extends Harness {
    /**
     * The visible texts of the six channels in order, as texts() collects them: a name and price
     * for each, with channel 2 showing two price texts.
     */
    static final String GOODS = "[福袋, ¥10.0, 玩偶, ¥15.0, ¥12.0, 钥匙扣, ¥5.0, 福袋, ¥10.0, 钥匙扣, ¥5.0, 盲盒, ¥20.0]";

    /** A finger on the picture at x: the touch, then the click. */
    static void tap(PicButtonView b, float x) {
        View pic = b.findViewById(R.id.pic_btn);
        // The ACTION_DOWN at x comes before the click so the button can tell which half was
        // touched; right() and tap(b, 5) rely on this.
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        pic.performClick();
    }

    static void right(PicButtonView b) {
        // Five pixels in from the right edge always lands in the right half of the picture.
        tap(b, b.getWidth() - 5);
    }

    static String count(MainActivity main) {
        // The pay bar's gwcCount text holds the number of chosen items; the idle test expects it
        // empty after the reset.
        return ((TextView) main.kamHorizontalScrollView.zhifuView.findViewById(R.id.gwcCount)).getText().toString();
    }

    static String video(PlayerActivity player) {
        // The shadow VideoView keeps the last URI set on it, so this is the video now playing.
        return shadowOf(player.mVideoView).getVideoURIString();
    }

    static long watchdogs() {
        // Counts the live CheckTime threads, so a test can prove that start-up adds exactly one.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CheckTime).count();
    }

    @Test
    public void kioskStartsFromStoredTerminal() throws Exception {
        // Deleting the picture first makes its later existence proof that this start-up downloaded
        // it.
        File pic = new File("/sdcard/Pictures/h102.png");
        pic.delete();
        // Counted before the start because watchdogs from earlier tests may still be ending.
        long watchdogs = watchdogs();
        MainActivity main = startKiosk();
        assertEquals(GOODS, texts(main.findViewById(R.id.container)).toString());
        String bar = texts(main.kamHorizontalScrollView.zhifuView).toString();
        assertTrue(bar, bar.contains("微信") && bar.contains("支付宝"));
        // The top player's grandparent must be linearLayoutTop, which places it in the top area of
        // the screen.
        assertSame(main.linearLayoutTop, main.kamHorizontalScrollView.mPlayerActivity.getParent().getParent());
        // The goods layout is saved in the client table, which is what an offline start later
        // reads.
        assertTrue(new ClientOper().loadClient().get(0).getJson().contains("玩偶"));
        waitFor("the pictures", 20, pic::exists);
        assertEquals(watchdogs + 1, watchdogs());
        // The board's serial device opened by start-up.
        assertEquals("/dev/ttyS2", board.device);
    }

    @Test
    public void kioskStartsOfflineFromStoredLayout() throws Exception {
        storeTerminal();
        // The layout is fetched straight from the server and stored in the client record while the
        // server is still up.
        TClient client = new ClientOper().loadClient().get(0);
        client.setJson(new String(new URL(MyApplication.OperaterWeb + "fudai_getdetail.php?z=1001").openStream().readAllBytes(), "UTF-8"));
        new ClientOper().saveClient(client);
        server.stop();
        // Launched with the server stopped, so the six goods can only come from the stored layout.
        MainActivity main = launch();
        waitFor("the stored goods", 30, () -> main.ListButton.size() == 6 && main.ready);
        assertEquals(GOODS, texts(main.findViewById(R.id.container)).toString());
    }

    @Test
    public void cabinetsGetAGridPageEach() throws Exception {
        // Moves channels 4 to 6 to cabinet comid 1, so the goods span two cabinets.
        secondCabinet();
        MainActivity main = startKiosk();
        View first = (View) channel(main, 1).getParent();
        View second = (View) channel(main, 4).getParent();
        assertTrue(first instanceof GridLayout && second instanceof GridLayout);
        // The second page starts where the first ends, so the two grids sit side by side as pages.
        assertEquals(first.getRight(), second.getLeft());
        assertEquals(1, channel(main, 6).getComId());
    }

    @Test
    public void choosingGoodsByHalvesAndButtonsWithinStockAndCap() throws Exception {
        MainActivity main = startKiosk();
        PicButtonView doll = channel(main, 2);
        // Channel 2 holds three units, since one sale in PaymentTest leaves its stock at 2, so
        // four right-half taps stop at 3.
        for (int i = 0; i < 4; i++) {
            right(doll);
        }
        assertEquals(3, doll.getShuliang());
        // A tap on the left half takes one away: 3 becomes 2.
        tap(doll, 5);
        assertEquals(2, doll.getShuliang());
        doll.findViewById(R.id.jian).performClick();
        assertEquals(1, doll.getShuliang());
        doll.findViewById(R.id.jia).performClick();
        // Channel 2 went from 2 to 1 with jian and back to 2 with jia, so the cart shows 2.
        assertEquals("2", count(main));
        PicButtonView bag = channel(main, 4);
        // Three units on channel 4 plus two on channel 2 make 5, the cap, so the fourth tap is
        // refused with the toast.
        for (int i = 0; i < 4; i++) {
            right(bag);
        }
        assertEquals(3, bag.getShuliang());
        assertEquals("每次最多购买5个", ShadowToast.getTextOfLatestToast());
        assertEquals("5", count(main));
    }

    static Bitmap picture(PicButtonView b) {
        return ((BitmapDrawable) ((ImageView) b.findViewById(R.id.pic_btn)).getDrawable()).getBitmap();
    }

    @Test
    public void soldOutItemShowsMallQrUntilAnotherIsChosen() throws Exception {
        // 福袋 sold out on channel 1; channel 4 shows the same picture
        server.terminal("1001").getAsJsonArray("detail").get(0).getAsJsonObject().addProperty("kucun", 0);
        MainActivity main = startKiosk();
        // Pictures load in the background, so the test waits until both channels show a
        // BitmapDrawable.
        waitFor("the pictures", 20, () -> ((ImageView) channel(main, 4).findViewById(R.id.pic_btn)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) channel(main, 1).findViewById(R.id.pic_btn)).getDrawable() instanceof BitmapDrawable);
        Bitmap bag = picture(channel(main, 4));
        // Channels holding the same goods share one Bitmap instance.
        assertSame(bag, picture(channel(main, 1)));
        PicButtonView box = channel(main, 6);
        // Channel 6 has no stock either, so a right tap adds nothing and turns the button into the
        // sold-out mall view.
        right(box);
        assertEquals(0, box.getShuliang());
        TextView name = box.findViewById(R.id.huowuName);
        assertEquals("已售罄\n去商城", name.getText().toString());
        // The mall QR decoded as a phone would read it, pointing at this goods' kind and id.
        assertEquals("http://127.0.0.1:18080/shop/?kind=toy&id=104", qrText(box.findViewById(R.id.pic_btn)));
        // Choosing another channel restores channel 6's name, and sold-out channel 1 now shows the
        // mall view instead.
        right(channel(main, 1));
        assertEquals("盲盒", name.getText().toString());
        assertEquals("已售罄\n去商城", ((TextView) channel(main, 1).findViewById(R.id.huowuName)).getText().toString());
        // Channel 4 still shows this Bitmap, so switching views must not recycle the shared
        // picture.
        assertFalse(bag.isRecycled());
    }

    @Test
    public void cartListsChosenGoodsAndClosesAfter20s() throws Exception {
        MainActivity main = startKiosk();
        View icon = main.kamHorizontalScrollView.zhifuView.findViewById(R.id.gouwuche);
        // With nothing chosen, the cart icon starts no screen.
        icon.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Two units of channel 1 at 10.0 and one of channel 2 at 12.0 give rows of 20.00 and
        // 12.00, and a total of 3 items and 32.00.
        right(channel(main, 1));
        right(channel(main, 1));
        right(channel(main, 2));
        icon.performClick();
        GouwucheActivity cart = next(GouwucheActivity.class);
        String rows = String.join(" ", texts(cart.findViewById(R.id.container)));
        assertTrue(rows, rows.contains("玩偶 12.0 1 12.00 福袋 10.0 2 20.00 汇总 3 32.00"));
        // the cart closes itself with a java.util.Timer: real time, not the looper's clock
        waitFor("the cart to close", 25, cart::isFinishing);
    }

    @Test
    public void idleKioskResetsAndShowsAdsUntilTouched() throws Exception {
        MainActivity main = startKiosk();
        right(channel(main, 1));
        // Moves the looper's clock on by 3 minutes 1 second at once, with the chosen item still in
        // the cart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
        // CheckTime looks every 30 s of real time
        waitFor("the ads", 40, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Before the ads start, the kiosk has cleared the chosen item and the cart count.
        assertEquals(0, channel(main, 1).getShuliang());
        assertEquals("", count(main));
        AdsActivity ads = next(AdsActivity.class);
        // Both ad files are queued, and the first one plays.
        assertEquals(2, ads.mPlayerActivity.listMovie.size());
        assertEquals("/sdcard/DCIM/ad1.mp4", video(ads.mPlayerActivity));
        // Any touch on the video closes the ads screen.
        ads.findViewById(R.id.vidoView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(ads.isFinishing());
    }

    @Test
    public void topPlayerLoopsAdsFetchedAtStartAndProximityClosesAds() throws Exception {
        // The ad files are deleted so that they exist again only if start-up fetched them.
        new File("/sdcard/DCIM/ad1.mp4").delete();
        new File("/sdcard/DCIM/ad2.mp4").delete();
        MainActivity main = startKiosk();
        PlayerActivity top = main.kamHorizontalScrollView.mPlayerActivity;
        assertEquals("/sdcard/DCIM/ad1.mp4", video(top));
        // Each completion moves to the next ad and wraps around: ad1, ad2, then ad1 again.
        shadowOf(top.mVideoView).getOnCompletionListener().onCompletion(null);
        assertEquals("/sdcard/DCIM/ad2.mp4", video(top));
        shadowOf(top.mVideoView).getOnCompletionListener().onCompletion(null);
        assertEquals("/sdcard/DCIM/ad1.mp4", video(top));
        // The handler message sent here is what opens the ads screen in this test.
        main.mHandler.sendEmptyMessage(10001);
        shadowOf(Looper.getMainLooper()).idle();
        AdsActivity ads = next(AdsActivity.class);
        // A proximity frame from the board closes the ads screen, and the 3e01 log then reaches
        // the server.
        board.proximity();
        waitFor("the ads to close", 10, ads::isFinishing);
        waitFor("the frame's log", 10, () -> logged("3e01"));
    }

    @Test
    public void with3DOnProductTapPlaysItsMovie() throws Exception {
        MainActivity main = startKiosk();
        // Set after start-up; Harness sets it back to false before each test.
        MyApplication.IsShow3D = true;
        right(channel(main, 2));
        waitFor("the movie", 10, () -> "/sdcard/Movies/m102.mp4".equals(video(main.kamHorizontalScrollView.mPlayerActivity)));
        // With 3D on, a tap plays the goods' movie and adds nothing to the cart.
        assertEquals(0, channel(main, 2).getShuliang());
    }
}
