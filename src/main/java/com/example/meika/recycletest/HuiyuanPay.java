/*
 * Runs one member payment check on its own thread. run() stamps begintime and, depending on
 * PayKind, either looks up a points balance (1) or a redemption code (3) for Dingdanhao by posting
 * to orderquery.php. The replies arrive in xUtils callbacks. On failure the callbacks close
 * MyApplication.qitaZhifuActivity and usually unlock ZhifuButtonView. On success they rewrite the
 * shared order MyApplication.ParentActivity.coffeeJsonClass through checkOk (points) or
 * checkDuihuanOk (code). The points lookup re-posts every 2 s until zhifuWaitTime seconds have
 * passed since begintime. Callers set PayKind and Dingdanhao before start(); once Stop is true,
 * the success and error callbacks of both lookups return without acting.
 */
package com.example.meika.recycletest;

import android.os.SystemClock;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HuiyuanPay extends Thread {

    /**
     * Parameters of the most recent request; GetDataFromHost reads it back when it re-posts after
     * an error.
     */
    RequestParams mRequestParams;

    //支付方式 0： 默认无，1：积分，3：兑换码
    public int PayKind = 0;

    /**
     * Checked at the top of the onSuccess and onError handlers of both lookups. onCancelled and
     * the points lookup's onFinished still run when it is true.
     */
    public boolean Stop = false;

    /**
     * Sent as parameter "d" by run(). checkOk and checkDuihuanOk also write it into the order as
     * its order number.
     */
    public String Dingdanhao = "";

    public String code = "";
    /**
     * Uptime in ms, set once per run(). Retries do not reset it, so the zhifuWaitTime deadline
     * covers all attempts together.
     */
    long begintime;
    int errorCount = 0;
    int mQianshu = 0;
    String Duihuanma;
    /**
     * The negative of mQianshu; checkOk writes it as the order amount. For example, an amount of
     * 12.5 gives -1250.
     */
    int mXiaohaoJifen = 0;

    /**
     * Posts the code with k=3. The reply either rejects the code and closes the payment screen, or
     * passes the parsed result to checkDuihuanOk.
     */
    void checkDuihuan(String dhm) {
        // Order amount in hundredths, rounded; for example 12.5 becomes 1250.
        mQianshu = (int) Math.round(MyApplication.ParentActivity.coffeeJsonClass.getJine() * 100);
        Duihuanma = dhm;
        String uri = MyApplication.OperaterWeb + "orderquery.php";
        mRequestParams = new RequestParams(uri);
        mRequestParams.addBodyParameter("d", dhm);
        mRequestParams.addBodyParameter("z", MyApplication.Zdid);
        mRequestParams.addBodyParameter("k", "3");
        mRequestParams.setCacheMaxAge(0);
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d("loginpay", result);

                if (Stop)
                    return;
                Gson gson = new Gson();
                Duihuan duihuan = gson.fromJson(result, Duihuan.class);
                // 判断是否有兑换信息
                if (duihuan == null || duihuan.getDuihuaninfo() == null || duihuan.getDuihuaninfo().size() == 0) {
                    // Reached when the reply parses to null (Gson returns null for an empty
                    // string) or has no redemption entries. The payment screen is closed and
                    // cleared so it is finished only once, and the pay buttons are free again.
                    MyApplication.promptDialog.showError("无效兑换码",  true);
                    ZhifuButtonView.setLocked(false);
                    if (MyApplication.qitaZhifuActivity != null) {
                        MyApplication.qitaZhifuActivity.finish();
                        MyApplication.qitaZhifuActivity = null;
                    }
                }
                else {
                    // checkDuihuanOk repeats the emptiness test, so from here only its else branch
                    // runs.
                    checkDuihuanOk(duihuan);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (Stop)
                    return;
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // The screen stays open, so the customer can confirm the code again.
                MyApplication.promptDialog.showError("兑换码查询失败，请重试", true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Only shows a toast; Stop is not consulted and the screen is left as it is.
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Turns the code's redemption entries into the order's items, each with amount 0 and status 6.
     * It then gives the order amount 0 and status 6, the order number Dingdanhao, a payment time
     * and the device id, and closes the payment screen.
     */
    void checkDuihuanOk(Duihuan duihuan) {
        if (duihuan.getDuihuaninfo()==null || duihuan.getDuihuaninfo().size()==0) {
            MyApplication.promptDialog.showError("无效兑换码",  true);
            ZhifuButtonView.setLocked(false);
        }
        else {
            if (duihuan.getDuihuandetail() != null && duihuan.getDuihuandetail().size() > 0) { // 已经有兑换记录
                // Each redemption record whose pinzhong and leixing both match an entry lowers
                // that entry's quantity by one. For example, quantity 3 with two matching records
                // becomes 1; the result is not bounded below.
                for (Duihuan.DuihuaninfoBean duihuaninfoBean : duihuan.getDuihuaninfo()) {
                    // 品种和类型相同的记录，数量减1
                    for (Duihuan.DuihuandetailBean duihuandetailBean : duihuan.getDuihuandetail()) {
                        if (duihuandetailBean.getPinzhong() == duihuaninfoBean.getPinzhong() && duihuandetailBean.getLeixing() == duihuaninfoBean.getLeixing()) {
                            duihuaninfoBean.setShuliang(duihuaninfoBean.getShuliang() - 1);
                        }
                    }
                }
            }
            if (MyApplication.ParentActivity.coffeeJsonClass.getData() != null && MyApplication.ParentActivity.coffeeJsonClass.getData().size() > 0) {
                MyApplication.ParentActivity.coffeeJsonClass.setData(null);
            }
            // Every entry gives one CoffeeData in the same order, with item status 6 and zdid "0".
            List<CoffeeData> lstdata = new ArrayList<CoffeeData>();
            for (Duihuan.DuihuaninfoBean duihuaninfoBean : duihuan.getDuihuaninfo()) {
                CoffeeData data = new CoffeeData();
                data.setDingdanhao(duihuaninfoBean.getDingdanhao());
                data.setLeixing(duihuaninfoBean.getLeixing());
                data.setPinzhong(duihuaninfoBean.getPinzhong());
                data.setShuliang(duihuaninfoBean.getShuliang());
                data.setStatus(6);
                data.setZdid("0");

                lstdata.add(data);
            }
            MyApplication.ParentActivity.coffeeJsonClass.setData(lstdata);
            MyApplication.ParentActivity.coffeeJsonClass.setJine(0d); // 兑换类别的单价统一设定为0
            MyApplication.ParentActivity.coffeeJsonClass.setDingdanhao(duihuan.getDuihuaninfo().get(0).getDingdanhao()); // 多条记录只用一条订单号来操作

            for (CoffeeData data : MyApplication.ParentActivity.coffeeJsonClass.getData()) {
                data.setJine(0);
            }
            // Message 1060 is sent before the order number, status, payment time and zdid below
            // are set, and only when isChuhuoAtLocal is true.
            if (MyApplication.isChuhuoAtLocal)
                MyApplication.ParentActivity.mHandler.sendEmptyMessage(1060);

            // Replaces the order number taken from the first entry two steps earlier, so the order
            // ends up carrying the queried value.
            MyApplication.ParentActivity.coffeeJsonClass.setDingdanhao(Dingdanhao);
            MyApplication.ParentActivity.coffeeJsonClass.setStatus(6);

            // Local time as year-month-day hour:minute:second in the default time zone.
            MyApplication.ParentActivity.coffeeJsonClass.zhifu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            MyApplication.ParentActivity.coffeeJsonClass.zdid = MyApplication.Zdid;

            if (MyApplication.qitaZhifuActivity != null) {
                MyApplication.qitaZhifuActivity.finish();
                MyApplication.qitaZhifuActivity = null;
            }
        }
    }


    /**
     * Finishes a points payment on the shared order. It is called from checkJifen only after the
     * balance covered mQianshu.
     */
    void checkOk() {
        // The order amount becomes the negative hundredths value, while each item's amount is set
        // to 0.
        MyApplication.ParentActivity.coffeeJsonClass.setJine(mXiaohaoJifen);
        // 单个商品的金额设定为0

        for (CoffeeData data : MyApplication.ParentActivity.coffeeJsonClass.getData()) {
            data.setJine(0);
        }
        // Status 5 is kept only when isChuhuoAtLocal is true; otherwise it is replaced by 6 just
        // below.
        MyApplication.ParentActivity.coffeeJsonClass.setStatus(5);
        if (MyApplication.isChuhuoAtLocal)
            MyApplication.ParentActivity.mHandler.sendEmptyMessage(1010);
        else
            MyApplication.ParentActivity.coffeeJsonClass.status = 6;

        MyApplication.ParentActivity.coffeeJsonClass.setDingdanhao(Dingdanhao);

        MyApplication.ParentActivity.coffeeJsonClass.zhifu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        MyApplication.ParentActivity.coffeeJsonClass.zdid = MyApplication.Zdid;
        // The save runs on a new thread only after the amount, status, order number, time and zdid
        // are set, so it reads the finished order.
        SaveChuhuo saveChuhuo = new SaveChuhuo("savemain.php");
        Thread thread = new Thread(saveChuhuo);
        thread.start();

        if (MyApplication.qitaZhifuActivity != null) {
            MyApplication.qitaZhifuActivity.finish();
            MyApplication.qitaZhifuActivity = null;
        }
        // Without local dispensing, the customer is shown where to look up the code and the
        // purchase state is reset through InitBuy.
        if (!MyApplication.isChuhuoAtLocal) {
            PromptButton confirm = new PromptButton("确定", new PromptButtonListener() {
                @Override
                public void onClick(PromptButton button) {
                    MyApplication.promptDialog.dismiss();
                }
            });
            MyApplication.promptDialog.showWarnAlert("请在 公众号--我的--会员中心 查询兑换码", confirm);

            MyApplication.ParentActivity.InitBuy();

        }
    }


    /**
     * Queries the points balance for dhm. It re-sends the query 2 s after an empty reply or any
     * error, until zhifuWaitTime seconds have passed since run() set begintime. The wait runs on
     * a thread of its own, so the screen stays live.
     */
    void checkJifen(String dhm) {
        // The amount is read again on every retry, so a change to the order between attempts
        // changes the required balance.
        mQianshu = (int) Math.round(MyApplication.ParentActivity.coffeeJsonClass.getJine() * 100);
        mXiaohaoJifen = -mQianshu;
        Duihuanma = dhm;
        String uri = MyApplication.OperaterWeb + "orderquery.php";
        mRequestParams = new RequestParams(uri);
        mRequestParams.addBodyParameter("d", dhm);
        mRequestParams.addBodyParameter("z", MyApplication.Zdid);
        // k=1 selects the points lookup; checkDuihuan sends 3.
        mRequestParams.addBodyParameter("k", "1");
        mRequestParams.setCacheMaxAge(0);
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.d("loginpay", result);
                // The raw reply is logged before Stop is checked, so ignored replies still appear
                // in the log.
                NaviDebug.getInstance().saveLog(result);
                if (Stop)
                    return;
                // This is the deadline check. For example, zhifuWaitTime 30 allows 30000 ms in
                // total across all retries. Message 101 is sent only if the payment screen was
                // still open.
                if (SystemClock.uptimeMillis() - begintime > MyApplication.zhifuWaitTime * 1000) {
                    MyApplication.promptDialog.showWarn("积分信息获取失败");
                    if (MyApplication.qitaZhifuActivity != null) {
                        MyApplication.qitaZhifuActivity.finish();
                        MyApplication.qitaZhifuActivity = null;
                        MyApplication.ParentActivity.mHandler.sendEmptyMessage(101);
                    }
                    return;
                }
                if ("".equals(result)) { // 返回空串时重新查询
                    new Thread() {
                        @Override
                        public void run() {
                            MyApplication.sleep(Thread.currentThread(), 2000);
                            checkJifen(dhm);
                        }
                    }.start();
                    return;
                }

                Gson gson = new Gson();
                DuihuanJifen duihuan = gson.fromJson(result, DuihuanJifen.class);
                // 判断是否有积分
                if (duihuan == null || duihuan.getJifen() == 0 || duihuan.getJifen() < mQianshu) {
                    MyApplication.promptDialog.showWarn("积分不足");
                    if (MyApplication.qitaZhifuActivity != null) {
                        MyApplication.qitaZhifuActivity.finish();
                        MyApplication.qitaZhifuActivity = null;
                    }
                    ZhifuButtonView.setLocked(false);
                }
                else {
                    MyLog.d("loginpay", duihuan.getJifen() + "");
                    // The member id from the reply is stored on the order before checkOk finalizes
                    // it.
                    MyApplication.ParentActivity.coffeeJsonClass.setOpenid(duihuan.getUser());
                    checkOk();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logged before the Stop check, so errors are recorded even after stopping.
                MyLog.d("loginpayerr", ex.getMessage());
                if (Stop)
                    return;
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Past the deadline, only a toast is shown and the screen closed. No message 101
                // is sent and ZhifuButtonView stays as it was.
                if (SystemClock.uptimeMillis() - begintime > MyApplication.zhifuWaitTime * 1000) {
                    Toast.makeText(x.app(), "积分信息获取失败2", Toast.LENGTH_LONG).show();
                    if (MyApplication.qitaZhifuActivity != null) {
                        MyApplication.qitaZhifuActivity.finish();
                        MyApplication.qitaZhifuActivity = null;
                    }
                }
                else {
                    // Waits 2 s on a new thread, so the callback returns at once, then starts a
                    // fresh attempt.
                    new Thread() {
                        @Override
                        public void run() {
                            MyApplication.sleep(Thread.currentThread(), 2000);
                            checkJifen(Duihuanma);
                        }
                    }.start();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // This runs after every attempt, retries included. The message id is
                // zhifuWaitTime + 99000 minus the whole seconds elapsed; with 60 s allowed and 20
                // s gone it is 99040.
                MyApplication.ParentActivity.mHandler.sendEmptyMessage(MyApplication.zhifuWaitTime + 99000 - (int)(SystemClock.uptimeMillis() - begintime)/1000);
                // Logs the same countdown id as the message just sent.
                NaviDebug.getInstance().saveLog("finished: " + (MyApplication.zhifuWaitTime + 99000 - (int)(SystemClock.uptimeMillis() - begintime)/1000));
            }
        });
    }

    /**
     * Only PayKind 1 and 3 start a lookup; any other value ends the thread with begintime set and
     * nothing sent.
     */
    @Override
    public void run() {
        super.run();

        begintime = SystemClock.uptimeMillis();
        if (PayKind == 1) {
            checkJifen(Dingdanhao);
        }
        else if (PayKind == 3) {
            checkDuihuan(Dingdanhao);
        }
    }

    /**
     * Posts params and toasts the raw reply. On any error it sleeps 1 s on the callback's thread
     * and posts the same parameters again, with no limit on attempts.
     */
    void GetDataFromHost(RequestParams params) {
        mRequestParams = params;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                MyApplication.sleep(Thread.currentThread(), 1000);
                GetDataFromHost(mRequestParams);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
