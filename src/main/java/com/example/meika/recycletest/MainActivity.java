/*
 * Runs a vending kiosk's main screen. It builds an order from the item buttons that have a count,
 * asks a pay server for a QR code, and waits for payment to arrive as mHandler message 1010. That
 * message sends a dispense command over the serial port for the first order line. A serial reply
 * of 1020 runs ChuhuoOk, which lowers stock, reports it, drops the line once its count reaches
 * zero and posts 1010 again, so lines are dispensed one after another until the list is empty.
 * Startup runs through message 6001, and InitBuy resets the QR panel and buttons whenever an order
 * ends, times out or fails. State is shared with other screens through static fields of
 * MyApplication.
 */
package com.example.meika.recycletest;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.meika.recycletest.database.oper.ClientOper;
import com.example.meika.recycletest.database.tableclass.TClient;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leefeng.promptlibrary.PromptDialog;

import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends Activity {

    /**
     * Uptime in milliseconds of the latest event this class records. It is refreshed on create, on
     * start, on ad launch, during setup and on the resource-ready messages.
     */
    public long mActiveTime;

    /**
     * The current order. BeforeZhifu replaces it, and its data list is the queue of lines to
     * dispense: message 1010 always takes index 0, and ChuhuoOk removes index 0 once that line is
     * used up.
     */
    public CoffeeJsonClass coffeeJsonClass = new CoffeeJsonClass();//新定义的类

    /**
     * Item buttons. They are scanned to build orders, reset by InitBuy, and matched by cabinet and
     * channel when an item has been dispensed.
     */
    public List<PicButtonView> ListButton = new ArrayList<>();
    PlayerActivity mPlayerActivity;
    /**
     * Created at most once in StartWork with the chosen port path, used by message 1010 to send
     * dispense commands, and closed in onDestroy.
     */
    public MySerial mMySerial;

    KamHorizontalScrollView kamHorizontalScrollView;
    LinearLayout linearLayoutTop;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kamhsview);
        // Other classes and the pay pollers reach this instance through ParentActivity; makeCode
        // reads the order total back through it.
        MyApplication.ParentActivity=this;
        MyApplication.promptDialog = new PromptDialog(this);
        mActiveTime = SystemClock.uptimeMillis();
        linearLayoutTop=findViewById(R.id.zhifuContainer);
        kamHorizontalScrollView=findViewById(R.id.kamscrollview);
        MyApplication.promptDialog = new PromptDialog(this);
        mLinearQr= findViewById(R.id.qrLayout);
        mQrPayTextView=findViewById(R.id.qrPayText);
        mQrPayImageView=findViewById(R.id.qrPayImage);
        // makeCode's failure branches put the retry marker into this text. A tap then rebuilds the
        // order with the last payment kind stored in mKind, while countdown or instruction text
        // ignores taps.
        mQrPayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点我重试：按所选商品重新生成支付码
                if (mQrPayTextView.getText().toString().contains("点我")) {
                    BeforeZhifu(mKind);
                }
            }
        });
        new NaviDebug();
        JobSchedulerManager.getJobSchedulerInstance(this).startJobScheduler();

    }

    @Override
    protected void onStart() {
        MyApplication.zhifuActivity = null;
        MyApplication.isGouwuche = false;
        mActiveTime = SystemClock.uptimeMillis();
        MyLog.i("tiaoshi","onStart");
        super.onStart();
        // mIsFirstRun is set by doTask when no terminal record exists and the login screen was
        // opened. On returning, mSettingRet 1 reruns setup and 2 closes this screen.
        if (mIsFirstRun) {
            if (mSettingRet == 1) {
                mIsFirstRun = false;
                // mHandler was built on the main thread, so 6001 is still handled there even
                // though it is posted from this worker thread.
                new Thread() {
                    public void run() {
                        super.run();
                        mHandler.sendEmptyMessage(6001);
                    }
                }.start();

            }else if (mSettingRet == 2) {
                finish();
            }
        }else {
            // On a normal first launch mIsFirstRun and ready are both false, so this posts 6001 to
            // start setup. Every later start does the same until message 90003 sets ready.
            if (!ready) {
                mHandler.sendEmptyMessage(6001);
            }
        }
        if(mPlayerActivity!=null){
            mPlayerActivity.play();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.zhifuActivity = null;
        // InitBuy is skipped only when isGouwuche is set at this point. The flag is cleared right
        // after, so the next resume resets again.
        if (!MyApplication.isGouwuche) {
            InitBuy();
        }
        MyApplication.isGouwuche = false;
        MyApplication.ready = true;
        if(kamHorizontalScrollView.mPlayerActivity!=null){
            kamHorizontalScrollView.mPlayerActivity.rePlay();
        }

    }


    public void show3D(PicButtonView picButtonView) {
        kamHorizontalScrollView.show3D(picButtonView);
    }

    public void Huizong(PicButtonView picButtonView) {
        // While locked, which happens once a QR code is shown, counts cannot change. Otherwise the
        // pay view is given PicButtonView.buyMaxCount.
        if (ZhifuButtonView.isLocked()) {
            return;
        }
        kamHorizontalScrollView.zhifuView.setCount(PicButtonView.buyMaxCount);
    }

    /**
     * Resets the purchase UI to idle. Each step sits in its own try so a failure in one, such as a
     * view not yet found, does not skip the rest of the reset.
     */
    void InitBuy() {

        MyLog.i("tiaoshi","InitBuy");

        // These are the same stop flags BeforeZhifu raises before starting a new order.
        MyApplication.aliPayStop = true;
        MyApplication.weixinPayStop = true;
        mLinearQr.setVisibility(View.GONE);
        try {
            // 回收旧的二维码图片，防止内存泄漏
            Drawable drawable = mQrPayImageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    // A recycled bitmap must not be drawn again, which is why a new placeholder
                    // image is set right after.
                    bitmap.recycle();
                }
            }
            mQrPayTextView.setText("正在生成支付码");
            mQrPayImageView.setImageBitmap(createTextImage(300, 300, 20, "玩命加载中。。。"));
        } catch (Exception e) {
        }
        try {
            ZhifuButtonView.setLocked(false);
        } catch (Exception e) {
        }
        try {
            for (PicButtonView pb : ListButton) {
                try {
                    // Each button has its own try, so one failing init does not stop the other
                    // buttons from being reset.
                    pb.init();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        try {
            kamHorizontalScrollView.zhifuView.setText("");
            kamHorizontalScrollView.zhifuView.setCount(0);
        } catch (Exception e) {
        }
    }

    /**
     * Order number of the current order, set in BeforeZhifu and handed to the Pay and HuiyuanPay
     * pollers.
     */
    String m_Dingdanhao = "";
    /**
     * The payment kind of the current order as text, for example "1" or "2".
     */
    String m_ZhifuFangshi = "";

    public void showGuanggao(int visible) {
        MyLog.i("tiaoshi","showGuanggao");
        // Ads open only after message 90003 has set ready, so no ad can start while setup or
        // resource loading is still running.
        if (!ready) {
            return;
        }
        InitBuy();
        MyApplication.ready = false;
        mActiveTime = SystemClock.uptimeMillis();
        Intent intent = new Intent(MyApplication.PubContent, AdsActivity.class);
        // The start goes through MyApplication.PubContent rather than this activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.PubContent.startActivity(intent);
        PicButtonView.mPrePicButtonView = null;
    }


    ImageView mQrPayImageView;
    LinearLayout mLinearQr;
    TextView mQrPayTextView;

    /**
     * Set back to 0 when message 1010 finds nothing to dispense.
     */
    public int SerialIndex = 0;

    //出货成功
    CoffeeData mCurrentCoffee;
    /**
     * An exchange in progress first takes the exchange path, which marks the code used and then
     * comes back here for the stock and order bookkeeping below.
     */
    void ChuhuoOk() {
        if (mDuihuanPicButtonView != null) {
            duihuanOk();
            return;
        }
        MyLog.i("tiaoshi","ChuhuoOk");
        MyLog.d("Serial", "ChuhuoOk");
        // No command has been sent for any line, so there is nothing to count.
        if(mCurrentCoffee==null){return;}
        for (PicButtonView pb : ListButton) {
            // Only the first button with the same cabinet id and channel is changed, because of
            // the break. Its new stock is posted to savekucun.php together with the terminal,
            // cabinet, layer and channel.
            if (pb.getComId() == mCurrentCoffee.getComId() && pb.getTongdaoId() == mCurrentCoffee.getTongdao()) {
                pb.setKucun(pb.getKucun() - 1);
                pb.setShuliang(pb.getShuliang() - 1);
                RequestParams params = new RequestParams(MyApplication.OperaterWeb + "savekucun.php");
                params.addBodyParameter("zd", MyApplication.Zdid);
                params.addBodyParameter("com", pb.getComId() + "");
                params.addBodyParameter("ceng", pb.getCengid() + "");
                params.addBodyParameter("td", pb.getTongdaoId() + "");
                params.addBodyParameter("kc", pb.getKucun() + "");
                MyApplication.postData(MyApplication.OperaterWeb + "savekucun.php", params);
                break;
            }
        }
        try {
            // Example: a line with count 2 drops to 1 here and stays at index 0, so the 1010
            // posted below dispenses the same channel again. The second pass drops it to 0 and
            // removes it.
            mCurrentCoffee.setShuliang(mCurrentCoffee.getShuliang() - 1);
        } catch (Exception e) {
        }
        coffeeJsonClass.zdid = MyApplication.Zdid;
        SaveChuhuo saveChuhuo = new SaveChuhuo("savedetail.php", mCurrentCoffee);
        // SaveChuhuo gets the dispensed line on its own thread, so the UI thread is not held by
        // it.
        new Thread(saveChuhuo).start();
        if(mCurrentCoffee!=null&&mCurrentCoffee.getShuliang()<=0) {
            MyLog.d("PaySerial", "mCurrentCoffee.Shuliang=(" + mCurrentCoffee.getShuliang() + ")");
            try {
                if (coffeeJsonClass.getData() != null) {
                    // Index 0 is always the line that was just dispensed, because message 1010
                    // takes get(0).
                    coffeeJsonClass.getData().remove(0);
                }
                if (coffeeJsonClass.getData().size() == 0) {
                    kamHorizontalScrollView.zhifuView.setLocalChuhuo(false);
                    kamHorizontalScrollView.zhifuView.setLocalChuhuo(true);

                    // Sent only when the last line of the order is gone, with the order number as
                    // the log text.
                    MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "123456", coffeeJsonClass.getDingdanhao());
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        // Continues with the next line. If the list is now empty, the 1010 handler takes its
        // empty-data path, which calls InitBuy.
        mHandler.sendEmptyMessage(1010);
        kamHorizontalScrollView.requestLayout();
    }

    public void duihuanOk(){
        String url = MyApplication.OperaterWeb + "saveduihuan.php";
        RequestParams mRequestParams = new RequestParams(url);
        // Only the redemption code is sent. The reply is only logged; after an error the same
        // request is sent again 2 s later, until the server takes it or the app exits.
        mRequestParams.addBodyParameter("d", mDuihuanPicButtonView.mDuihuanma);
        mRequestParams.setCacheMaxAge(0);
        x.http().post(mRequestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d("saveduihuan",result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The retry thread reposts with this same callback, so every further failure
                // schedules another attempt. Sleeping on a new thread keeps the wait off the
                // callback's thread.
                final org.xutils.common.Callback.CommonCallback<String> callback = this;
                new Thread() {
                    @Override
                    public void run() {
                        MyApplication.sleep(Thread.currentThread(), 2000);
                        // onDestroy sets IsExit, which ends the retry chain.
                        if (!MyApplication.IsExit) {
                            x.http().post(mRequestParams, callback);
                        }
                    }
                }.start();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // 兑换码已用，其余照常出货（减库存、保存明细、出下一件）
        mDuihuanPicButtonView = null;
        // Clearing the field before this call is what stops ChuhuoOk from routing straight back
        // into duihuanOk.
        ChuhuoOk();
    }

    List<TClient> mClients;
    boolean mIsFirstRun = false;
    /**
     * Read in onStart after the login screen returns: 1 reruns setup and 2 finishes. This class
     * never assigns it.
     */
    public int mSettingRet = 0;

    /**
     * Loads the stored terminal records. With no record, or a first record whose zdid is null or
     * empty, the login screen opens with isfirst=yes; otherwise its zdid becomes
     * MyApplication.Zdid. The 6001 handler calls StartWork only in the second case.
     */
    void doTask() {
        ClientOper clientOper = new ClientOper();
        mClients = clientOper.loadClient();
        if (mClients == null || mClients.size() == 0 || mClients.get(0).getZdid() == null || "".equals(mClients.get(0).getZdid())) {
            mIsFirstRun = true;
            Intent in = new Intent(MyApplication.PubContent, LoginActivity.class);
            in.putExtra("isfirst", "yes");
            startActivity(in);
            return;
        } else {
            mIsFirstRun = false;
            MyApplication.Zdid = mClients.get(0).getZdid();
            mActiveTime = SystemClock.uptimeMillis();
        }

    }

    /**
     * Reached only from 6001 after doTask found a record, so mClients holds at least one element
     * here.
     */
    void StartWork() {
        MyLog.i("tiaoshi","StartWork");
        UpdateApp.checkVersion();
        MyApplication.height = this.getHeightHasVirtualKey();
        kamHorizontalScrollView.BeforeMadeUI();
        String chuankou;
        if (mClients == null || (mClients.get(0) == null) || mClients.get(0).getChuankou() == null) {
            chuankou = "/dev/ttyS2";
        } else {
            // Any leading "/dev/" is stripped and added back, so a stored "ttyS3" and a stored
            // "/dev/ttyS3" both give "/dev/ttyS3". With no record or no stored name, "/dev/ttyS2"
            // is used.
            chuankou = "/dev/" + mClients.get(0).getChuankou().replace("/dev/", "");
        }

        MyApplication.COM = chuankou;
        // Repeated 6001 messages reuse the open port instead of opening it again.
        if (mMySerial == null) {
            MyLog.d("PaySerial","MySerial init");
            mMySerial = new MySerial(chuankou);
        }

        mActiveTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns false for a null context or when no network is active; otherwise it returns whether
     * the active network is connected.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void BeforeZhifu(int kind) {
        // An open pay screen blocks a new order from being built.
        if (MyApplication.zhifuActivity != null) {
            return;
        }
        MyLog.i("tiaoshi","BeforeZhifu");
        int shuliang = 0;
        double jine = 0;
        // Every call starts a fresh order, and the pollers of the previous order are told to stop
        // first.
        coffeeJsonClass = new CoffeeJsonClass();
        coffeeJsonClass.data = new ArrayList<>();
        if (mPayWeixin != null) {
            mPayWeixin.Stop = true;
        }
        MyApplication.weixinPayStop = true;
        if (mPayAli != null) {
            mPayAli.Stop = true;
        }
        MyApplication.aliPayStop = true;
        m_ZhifuFangshi = kind + "";
        String ddh = DingdanHao.Make("", false);
        for (PicButtonView pb : ListButton) {
            if (pb.getVisibility() == View.VISIBLE && pb.getShuliang() > 0) {
                // The button's tag must be a ClientInfo.DetailBean; any other tag type throws
                // ClassCastException here.
                ClientInfo.DetailBean detailBean = (ClientInfo.DetailBean) pb.getTag();
                CoffeeData data = new CoffeeData();
                // All lines of one order share the single order number made above.
                data.dingdanhao = ddh;
                data.leixing = 1;
                data.setTongdao(detailBean.getTongdao());
                data.pinzhong = detailBean.getHuowuid();
                data.shuliang = pb.getShuliang();
                // The price is scaled by the item's discount percentage, e.g. price 350 with zhekou 80
                // gives 280. Two units give 560, and the total is divided by 100 below, giving
                // 5.6.
                data.danjia = (detailBean.getJiage() * 1.0f * detailBean.getZhekou()) / 100.0f;
                data.jine = (pb.getShuliang() * data.danjia);
                data.zdid = MyApplication.Zdid;
                data.setCengid(pb.getCengid());
                data.comId = detailBean.getComid();
                coffeeJsonClass.data.add(data);
                shuliang += pb.getShuliang();
                jine += data.jine;
            }
        }
        // Prices are summed in hundredths, so dividing by 100 turns a sum of 560 into 5.6.
        jine = jine / 100.0;
        // The formatted total, at most 2 decimals, is both sent to the pay server and parsed back
        // into coffeeJsonClass.jine, so both hold the same rounded amount.
        // Plain digits with a '.' whatever the device's locale, so parseDouble can read it back.
        NumberFormat ddf1 = NumberFormat.getNumberInstance(Locale.US);
        ddf1.setGroupingUsed(false);
        ddf1.setMaximumFractionDigits(2);
        String sJiage = ddf1.format(jine);
        // When no visible button has a count, nothing is sent and the UI is reset. The check comes
        // after formatting, but sJiage is not used on this path.
        if (shuliang < 1) {
            InitBuy();
            return;
        }
        coffeeJsonClass.dingdanhao = ddh;
        coffeeJsonClass.kind = kind;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        coffeeJsonClass.xiadan = format.format(new Date());
        coffeeJsonClass.jine = Double.parseDouble(sJiage);
        m_Dingdanhao = ddh;
        String zfurl = "";
        if (kind == 1) {  //微信
            zfurl = MyApplication.ZhifuWeb + "weixinpay/nativeapi.php";
        } else if (kind == 2) { //支付宝
            zfurl = MyApplication.ZhifuWeb + "alipay/qrcode.php";
        } else if (kind == 3) {//会员积分支付

            mLinearQr.setVisibility(View.VISIBLE);
            mQrPayTextView.setText("请使用公众号中\n“常用”下面的\n“扫一扫”");
            mQrPayTextView.setTextColor( Color.RED );
            // The points QR holds the terminal id, the marker "jifen" and the order number, joined
            // by '^'.
            Bitmap bmp = QrCodeUtils.createQRImage(MyApplication.Zdid+"^jifen^"+m_Dingdanhao, 300, 300);
            mQrPayImageView.setImageBitmap(bmp);

            //调用查询结果接口
            huiyuanPayJifen = new HuiyuanPay();
            huiyuanPayJifen.Dingdanhao = m_Dingdanhao;
            huiyuanPayJifen.PayKind = 1;
            // run() is called directly, so HuiyuanPay executes on the calling thread rather than
            // on a new one.
            huiyuanPayJifen.run();
            return;
        }
        // A paid order must not be routed into duihuanOk by ChuhuoOk, so any pending exchange is
        // cleared.
        mDuihuanPicButtonView = null;

        mLinearQr.setVisibility(View.VISIBLE);
        if (MyApplication.gouwucheActivity != null) {
            MyApplication.gouwucheActivity.finish();
        }
        // Any kind other than 1, 2 or 3 reaches here with an empty zfurl.
        makeCode(zfurl,ddh,sJiage,kind);
    }
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {      // We don't have permission so prompt the user
            // Both the read and the write permission are requested together, with request code
            // REQUEST_EXTERNAL_STORAGE (1).
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }

    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //makecode过程
    int mTryMakeQrCodeCount = 0;
    /**
     * Last payment kind, read by the success callback and by the retry tap.
     */
    int mKind = 0;
    /**
     * Posts the order number and formatted total with caching off. A usable reply is appended to a
     * per-kind URL prefix, drawn as a 300x300 QR code, and followed by a fresh Pay poller for that
     * kind.
     */
    void makeCode(String zfurl,String ddh,String jiage,int kind){
        mKind=kind;
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(zfurl);
        params.addBodyParameter("dd", ddh);
        params.addBodyParameter("j", "" + jiage);
        params.setCacheMaxAge(0);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d("bzfok", result);

                // A reply ending in characters from U+0391 to U+FFE5, a range that includes
                // Chinese text, is treated as an error message rather than a pay code.
                Pattern pattern = Pattern.compile("[Α-￥]+$");
                Matcher matcher = pattern.matcher(result);
                if (matcher.find()) {
                    if (mTryMakeQrCodeCount < 3) {
                        mQrPayTextView.setText("网络故障，点我重试");
                    } else {
                        mTryMakeQrCodeCount = 0;
                        mQrPayTextView.setText("网络故障，已上报维修");
                        MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "999", "获取二维码错误1" + result);
                    }
                    mTryMakeQrCodeCount++;
                    return;
                }

                // A reply containing both "err" and "xml" also counts as a failure.
                if (result.contains("err") && result.contains("xml")) {
                    if (mTryMakeQrCodeCount < 3) {
                        mQrPayTextView.setText("网络故障，点我重试");
                    } else {
                        mTryMakeQrCodeCount = 0;
                        mQrPayTextView.setText("网络故障，已上报维修");
                        MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "999", "获取二维码错误1" + result);
                    }
                    mTryMakeQrCodeCount++;
                    return;
                }

                mTryMakeQrCodeCount = 0;
                String qrcode="";
                if (mKind == 1) {
                    qrcode = MyApplication.WxzfUrl + result;
                }else if(mKind==2){
                    qrcode = MyApplication.ZfbzfUrl + result;
                }
                mQrPayTextView.setText("请于60秒内完成支付");
                Bitmap bmp = QrCodeUtils.createQRImage(qrcode, 300, 300);
                mQrPayImageView.setImageBitmap(bmp);
                // Locking the pay button blocks Huizong from changing counts while payment is
                // pending.
                ZhifuButtonView.setLocked(true);
                // Both old pollers are stopped and dropped first, so only one poller runs: the one
                // for the kind just chosen.
                if (mPayWeixin != null) {
                    mPayWeixin.stopThread();
                    mPayWeixin = null;
                }
                if (mPayAli != null) {
                    mPayAli.stopThread();
                    mPayAli = null;
                }
                if(mKind==1) {
                    mPayWeixin = new Pay(MyApplication.ParentActivity);
                    mPayWeixin.Stop=false;
                    mPayWeixin.PayKind = mKind;
                    mPayWeixin.Dingdanhao = m_Dingdanhao;
                    // The total comes from coffeeJsonClass.jine, which BeforeZhifu parsed from the
                    // same formatted string sent as "j".
                    mPayWeixin.Zongjia = MyApplication.ParentActivity.coffeeJsonClass.jine;
                    Thread mThreadCheckPay = new Thread(mPayWeixin);
                    mThreadCheckPay.start();
                }else if(mKind==2){
                    mPayAli = new Pay(MyApplication.ParentActivity);
                    mPayAli.Stop=false;
                    mPayAli.PayKind = mKind;
                    mPayAli.Dingdanhao = m_Dingdanhao;
                    mPayAli.Zongjia = MyApplication.ParentActivity.coffeeJsonClass.jine;
                    Thread mThreadCheckPay = new Thread(mPayAli);
                    mThreadCheckPay.start();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
                mTryMakeQrCodeCount++;
                if (mTryMakeQrCodeCount < 3) {
                    mQrPayTextView.setText("网络故障，点我重试");
                } else {
                    mQrPayTextView.setText("支付信息生成失败，点我重试");
                    MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "999", "网络故障" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }


    Pay mPayWeixin;
    Pay mPayAli;
    HuiyuanPay huiyuanPayJifen;
    public PicButtonView mDuihuanPicButtonView=null;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each branch sets hanyi to a log text. A non-empty hanyi is posted to savelogs.php
            // with the message code at the end.
            MyLog.i("tiaoshi",msg+"");
            String hanyi = "";
            if (msg.what == 101) {                //支付检查超时
                coffeeJsonClass.setStatus(2);
                InitBuy();
                hanyi = coffeeJsonClass.dingdanhao + "支付检查超时";
                Runtime.getRuntime().gc();
            } else if (msg.what == 104) {                //轮询支付检查超时
                coffeeJsonClass.setStatus(3);
                InitBuy();
                hanyi = coffeeJsonClass.dingdanhao + "支付检查超时2";
                Runtime.getRuntime().gc();
            } else if (msg.what == 1010) {           //支付完成，启动出货
                mLinearQr.setVisibility(View.GONE);
                hanyi = coffeeJsonClass.dingdanhao + "支付完成";
                if (MyApplication.zhifuActivity != null) {
                    MyApplication.zhifuActivity.finish();
                }
                if (coffeeJsonClass.getStatus() != 1) {
                    // The prize screen opens only while the status is not yet 1, that is on the
                    // first 1010 of an order. Later 1010s for the remaining lines find status 1
                    // and skip it.
                    if(MyApplication.orderQuery!=null&&MyApplication.orderQuery.getJp()!=null&&coffeeJsonClass.getJine()>0){
                        Intent intent=new Intent(MyApplication.PubContent,ChoujiangActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.PubContent.startActivity(intent);
                    }
                }
                coffeeJsonClass.setStatus(1);
                // ret ends this message without dispensing when there is no line to dispense or
                // the goods are not picked up at this terminal (status 6). Both paths reset the UI
                // and log.
                boolean ret = false;
                if (coffeeJsonClass == null) {
                    ret = true;
                }
                if (coffeeJsonClass != null && coffeeJsonClass.getData() == null) {
                    ret = true;
                }
                if (coffeeJsonClass != null && coffeeJsonClass.getData() != null && coffeeJsonClass.getData().size() <= 0) {
                    ret = true;
                }
                if (coffeeJsonClass != null && coffeeJsonClass.getData() != null && coffeeJsonClass.getData().size() > 0 && coffeeJsonClass.getData().get(0) == null) {
                    ret = true;
                }
                try {
                    MyLog.d("PaySerial", "coffeeJsonClass=" + coffeeJsonClass.toString());
                    MyLog.d("PaySerial", "coffeeJsonClass.getData().size() = " + coffeeJsonClass.getData().size());
                } catch (Exception e) {

                }
                hanyi = "支付数据致命错误";
                if (!MyApplication.isChuhuoAtLocal){
                    coffeeJsonClass.setStatus(6);
                    ret = true;
                    hanyi = "异地取货";
                }
                if (ret) {
                    SerialIndex = 0;
                    InitBuy();
                    MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "" + msg.what, hanyi);
                    return;
                }
                mCurrentCoffee=null;
                try {
                    mCurrentCoffee = coffeeJsonClass.getData().get(0);
                    // 机柜号和通道号转为两位十六进制
                    String comid = Integer.toHexString(mCurrentCoffee.getComId());
                    if (comid.length() < 2) {
                        comid = "0" + comid;
                    }
                    String hex = Integer.toHexString(mCurrentCoffee.getTongdao());
                    if (hex.length() < 2) {
                        hex = "0" + hex;
                    }
                    //发送出货指令
                    MyLog.d("PaySerial", "send1010(FA00060024" + hex + ")");
                    mMySerial.send("FA" + comid + "060024" + hex);
                    NaviDebug.getInstance().saveLog("Send CMD:  FA" + comid + "060024" + hex);
                }catch (Exception e){
                    MyLog.e("errorSeiral",""+mCurrentCoffee.getTongdao());

                }
                Runtime.getRuntime().gc();
            } else if (msg.what == 1020) {      //收到下位机的出货成功
                // Needs a prior 1010 to have set mCurrentCoffee.
                hanyi = coffeeJsonClass.dingdanhao + "," + mCurrentCoffee.getComId() + "," + mCurrentCoffee.getTongdao() + "出货完成";
                ChuhuoOk();
            } else if (msg.what == 1030) {      //收到下位机的卡货指令
                hanyi = mCurrentCoffee.getComId() + "," + mCurrentCoffee.getTongdao() + "电机故障";
            } else if(msg.what==1040){
                hanyi = mCurrentCoffee.getComId() + "," + mCurrentCoffee.getTongdao() + "动作失败";
                Toast.makeText(x.app(),"动作失败，重试中。。。",Toast.LENGTH_LONG).show();
            }else if (msg.what == 1060) {      //兑换入口
                hanyi = "异地取货数据准备";
                // Every button is reset, then each order line not yet claimed by this terminal is
                // matched by goods id. Setting the line's zdid to this terminal marks it claimed,
                // so later buttons skip it. A sold-out match leaves zdid unchanged, so another
                // button with the same goods can still take that line.
                for (PicButtonView picButtonView : ListButton) {
                    picButtonView.init();
                    for (CoffeeData data : coffeeJsonClass.getData()) {
                        if (data.getZdid().equals(MyApplication.Zdid)) {
                            continue;
                        }
                        if (data.getPinzhong() == picButtonView.getHuowuId()) {
                            data.setTongdao(picButtonView.getTongdaoId());
                            data.setComId(picButtonView.getComId());
                            if (picButtonView.getKucun() == 0) {
                                MyApplication.promptDialog.showWarn("货物" + picButtonView.HuowuName + "已售罄");
                                continue;
                            }
                            picButtonView.mDuihuanma = coffeeJsonClass.getDingdanhao();
                            // Only the last matched button is kept; ChuhuoOk sends its code
                            // through duihuanOk.
                            mDuihuanPicButtonView = picButtonView;
                            // When stock is not greater than the requested count, the button and the
                            // order line get all remaining stock and the user is told the rest can be
                            // redeemed later.
                            if (picButtonView.getKucun() > data.getShuliang()) {
                                data.setZdid(MyApplication.Zdid);
                                picButtonView.setShuliang(data.getShuliang());
                                MyLog.d("duihuan", picButtonView.getTongdaoId() + "," + picButtonView.getHuowuId() + "," + data.getShuliang());
                            } else {
                                data.setZdid(MyApplication.Zdid);
                                data.setShuliang(picButtonView.getKucun());
                                picButtonView.setShuliang(picButtonView.getKucun());
                                MyLog.d("duihuan2", picButtonView.getTongdaoId() + "," + picButtonView.getHuowuId() + "," + data.getShuliang());
                                MyApplication.promptDialog.showWarn(picButtonView.HuowuName + "数量不足，剩余部分可继续兑换");
                            }
                        }
                    }
                }
                if (MyApplication.isChuhuoAtLocal) {
                    // Dispensing starts through the usual 1010 path, so ChuhuoOk handles the
                    // exchange first.
                    mHandler.sendEmptyMessage(1010);
                }
                kamHorizontalScrollView.zhifuView.setLocalChuhuo(true);
            } else if (msg.what == 6001) {
                hanyi = "更新UI";
                doTask();
                if (!mIsFirstRun) {
                    StartWork();
                }
            } else if (msg.what == 10001) {
                hanyi = "开广告";
                showGuanggao(0);
            } else if (msg.what == 10002) {
                hanyi = "关广告";
                MyApplication.guanggaoActivityLiving = false;
                AdsActivity.finishActivity();
            } else if (msg.what == 90001) {
                hanyi = "动画效果下载完毕";
                mActiveTime = SystemClock.uptimeMillis();

            } else if (msg.what == 90002) {
                hanyi = "广告资源下载完毕";
                mActiveTime = SystemClock.uptimeMillis();
                kamHorizontalScrollView.mPlayerActivity.rePlay();

            } else if (msg.what == 90003) {
                hanyi = "全部资源准备完毕";
                mActiveTime = SystemClock.uptimeMillis();
                // Setup counts as finished only here, which lets ads open and stops onStart from
                // rerunning 6001.
                ready = true;
                new CheckTime().start();
                if (isFirst) {
                    isFirst = false;
                }
                MyApplication.ready = true;
            } else if (msg.what == 90009) {
                hanyi = "";
                mActiveTime = SystemClock.uptimeMillis();
            } else if (msg.what <= 100) {
                hanyi = "";
            } else if (msg.what >= 99000) {
                hanyi = "";
                //update ui
                if (mQrPayTextView.getText().toString().contains("公众号") && (msg.what - 99000) > 58) {
                    return;
                }
                mQrPayTextView.setText("剩余" + (msg.what - 99000) + "秒");
                if (msg.what == 99000) {
                    mLinearQr.setVisibility(View.GONE);
                    InitBuy();
                }
            } else if (msg.what >= 98500 && msg.what < 99000) {
                hanyi = "";
                mLinearQr.setVisibility(View.GONE);
                InitBuy();
            } else if (msg.what == 98001) {
                hanyi = "";
            }

            if (!"".equals(hanyi)) {
                MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "" + msg.what, hanyi);
            }

        }
    };

    /**
     * False until message 90003. It guards showGuanggao and makes onStart rerun setup.
     */
    boolean ready = false;
    boolean isFirst = true;

    //获取当前界面
    private TopActivityInfo getTopActivityInfo() {
        ActivityManager manager = (ActivityManager) (MyApplication.PubContent.getSystemService(Context.ACTIVITY_SERVICE));
        // For above Android 5.0
        TopActivityInfo info = new TopActivityInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pis = manager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo topAppProcess = pis.get(0);
            if (topAppProcess != null && topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                info.packageName = topAppProcess.processName;
                info.topActivityName = "";
            }
        } else {
            List<ActivityManager.RunningTaskInfo> localList = manager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo localRunningTaskInfo = localList.get(0);
            info.packageName = localRunningTaskInfo.topActivity.getPackageName();
            info.topActivityName = localRunningTaskInfo.topActivity.getClassName();
        }
        return info;
    }

    public static class TopActivityInfo {
        public String packageName = "";
        public String topActivityName = "";
    }

    /**
     * IsExit stops the duihuanOk retries. Pending messages are removed before mHandler is nulled,
     * so no queued message runs against the cleared fields. Finally the whole process is killed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.IsExit = true;
        MyApplication.PubContent = null;
        MyApplication.ParentActivity = null;
        MyApplication.BaseWeb = null;
        MyApplication.OperaterWeb = null;
        MyApplication.WxzfUrl = null;
        MyApplication.ZfbzfUrl = null;
        MyApplication.ZhifuWeb = null;
        PicButtonView.mButtomFl = null;
        PicButtonView.mPrePicButtonView = null;
        ZhifuButtonView.mPreZhifuButtonView = null;
        ListButton = null;
        coffeeJsonClass = null;
        listView = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mPayAli = null;
        mPayWeixin = null;
        MyApplication.clientInfo = null;
        try {
            mMySerial.closePort();
        } catch (Exception e) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Calls Display.getRealMetrics by reflection and returns its heightPixels, the full screen
     * height including any navigation bar. It returns 0 if the call throws.
     */
    private int getHeightHasVirtualKey() {
        MyLog.i("tiaoshi","getHasVirtualKey");
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    public static Bitmap createTextImage(int width, int height, int txtSize, String innerTxt) {
        MyLog.i("tiaoshi","createTextImage");
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(txtSize);
        // The text is centred by assuming each character is txtSize wide. Example: 300 wide, size
        // 20 and the 8-character placeholder give x = 150 - 80 = 70, and y = 150 - 10 = 140 is the
        // text baseline.
        int posX = (width / 2) - (innerTxt.length() * txtSize / 2);
        int posY = (height / 2) - (txtSize / 2);
        canvas.drawText(innerTxt, posX, posY, paint);
        return bm;
    }
}
