/*
 * Polls the order's payment state by chaining calls rather than looping. run resets the shared
 * flags, records the start time and calls CheckPay. CheckPay waits, posts one query and returns.
 * Each reply or failure then calls Check and, while the order is still unpaid and not timed out,
 * calls CheckPay again. Check sets nopay or chaoshi, and either one ends the chain. On payment it
 * also fills in the activity's order record. GetDataFromHost stands apart from this chain and
 * posts whatever it is given until a call succeeds.
 */
package com.example.meika.recycletest;

import android.os.SystemClock;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Polls the payment gateway for order Dingdanhao until it is paid or MyApplication.zhifuWaitTime
 * seconds have passed since run() began. PayKind 1 queries the weixinpay endpoint, 2 queries
 * alipay, and 0 makes CheckPay return without a request.
 */
public class Pay extends Thread {
    /**
     * Read by CheckPay only after its 2 s wait, so a change made during that wait still picks the
     * endpoint.
     */
    public int PayKind = 0;
    /**
     * Set by stopThread and by both outcomes in Check, and cleared by run. CheckPay tests it on
     * entry and again after its wait.
     */
    public boolean Stop = false;
    /**
     * Sent as out_trade_no. A reply counts as paid only when its out_trade_no equals this value,
     * and an empty value makes CheckPay return without posting.
     */
    public String Dingdanhao = "";
    public double Zongjia = 0;

    WeakReference<MainActivity> mThreadActivityRef;

    /**
     * All screen and handler work goes through MyApplication.ParentActivity. run tests only that
     * this reference exists.
     */
    public Pay(MainActivity parentActivity) {
        mThreadActivityRef = new WeakReference<MainActivity>(parentActivity);
    }

    Gson gson = new Gson();

    /**
     * Stays true until Check sees a matching success reply. False ends the polling chain.
     */
    boolean nopay = true;

    /**
     * Set only in run. Check and onFinished subtract it from the current time, so they need run to
     * have set it first.
     */
    Date begin;

    /**
     * Set when Check finds no seconds left. Like nopay turning false, it stops further polls.
     */
    boolean chaoshi = false;

    RequestParams mRequestParams;
    boolean requestOver = false;

    /**
     * Starts at 0 and becomes 3 only on timeout. The paid branch copies it into
     * coffeeJsonClass.status.
     */
    int status = 0;
    /**
     * Records whether the last request failed. A timeout then sends 104 instead of 101.
     */
    boolean mNetError = false;

    /**
     * Covers one round of polling. The next round is started from the request callbacks, not from
     * a loop here, so each call returns once the post is queued.
     */
    public void CheckPay() {
        MyLog.d("paycheck","paycheck");

        if (nopay && !chaoshi && !Stop) {
            MyLog.d("paycheck", "PayKind=" + PayKind + "  weixinPayStop=" + MyApplication.weixinPayStop + "   aliPayStop=" + MyApplication.aliPayStop );
            if ((PayKind == 1) && MyApplication.weixinPayStop)
                return;
            if ((PayKind == 2) && MyApplication.aliPayStop)
                return;
        }else {
            MyLog.d("pay", "nopay=" + nopay + ",chaoshi=" + chaoshi);
            return;
        }

        // Refreshes the activity's mActiveTime with uptime on every poll that gets past the gates
        // above.
        MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();

        // One poll waits about 2 s here and 2 s after the reply, plus 1 s in Check while unpaid.
        // After the first poll this runs on the thread a reply hands on to, never on the main
        // thread.
        MyApplication.sleep(currentThread(), 2000);

        //check pay state;
        MyLog.d("pay", "PayKind=" + PayKind + ",Stop=" + Stop);
        // Checked again after the wait, because stopThread may have set Stop meanwhile.
        if (Stop || 0 == PayKind)
            return;

        if("".equals(Dingdanhao))
            return;

        requestOver = false;
        String requestUrl="";
        if (PayKind == 1)//weixinpay
        {
            requestUrl=MyApplication.ZhifuWeb+"weixinpay/orderquery.php";
        } else if (PayKind == 2)//alipay
        {
            requestUrl=MyApplication.ZhifuWeb+"alipay/orderquery.php";
        }

        mRequestParams = new RequestParams(requestUrl);
        mRequestParams.addBodyParameter("out_trade_no",Dingdanhao);
        mRequestParams.addBodyParameter("zdid",MyApplication.Zdid);
        mRequestParams.setCacheMaxAge(0);

        // Every outcome sets requestOver. Success and failure both lead to Check and then possibly
        // to another CheckPay.
        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result)
            {
                MyLog.d("pay",result);

                // The callback comes on the main thread. The check, the waits and the next
                // CheckPay run on a thread of their own, so the screen stays live.
                MyApplication.runApart(this, new Runnable() {
                    @Override
                    public void run() {
                        Check(result);

                        mNetError=false;

                        requestOver = true;

                        // Stop is not tested here. The next CheckPay returns on entry if it was
                        // set.
                        if (nopay && !chaoshi && !MyApplication.IsExit) {
                            MyApplication.sleep(Thread.currentThread(), 2000);
                            CheckPay();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }

                // A failed post is retried on a new plain thread after 2 s. mNetError stays true
                // until a reply succeeds.
                requestOver = true;
                mNetError=true;

                if (nopay && !chaoshi && !MyApplication.IsExit){
                    new Thread() {
                        @Override
                        public void run() {
                            MyApplication.sleep(Thread.currentThread(), 2000);
                            // An empty result makes Check return at once, so a failed request
                            // neither marks the order paid nor checks the timeout.
                            Check("");
                            CheckPay();
                        }
                    }.start();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                requestOver = true;
            }

            @Override
            public void onFinished() {
                requestOver = true;

                Date end=new Date();
                long interval=(end.getTime()-begin.getTime())/1000;//s
                // Remaining seconds, e.g. zhifuWaitTime 120 and 30 s elapsed gives 90, sent as
                // message 99090. It goes below 99000 once time is up.
                int shengyu=(int)(MyApplication.zhifuWaitTime - interval);

                // Reports the remaining seconds as it stands when the request ends. Check sends
                // the same kind of message for unpaid replies.
                MyApplication.ParentActivity.mHandler.sendEmptyMessage(99000+shengyu);
            }
        });

        MyLog.d("pay", "nopay=" + nopay + ",chaoshi=" + chaoshi);

        if (MyApplication.IsExit) {
            return;
        }
    }

    /**
     * Decides paid, timed out or still waiting from one reply. Every branch that ends the chain
     * also sets Stop.
     */
    void Check(String result ) {

        if(result.trim().length()==0)
            return;


        // Skips any text before the first brace. With no brace, indexOf gives -1, max makes it 0,
        // and the whole reply is parsed.
        int beginJson = result.indexOf("{");
        // The whole reply is lowercased, so TRADE_SUCCESS matches "trade_success", and
        // out_trade_no is compared in lower case too.
        String orderState = result.toLowerCase().substring(Math.max(beginJson, 0));

        MyLog.d("paycheck",orderState);

        try {
            // Kept in MyApplication.orderQuery only when it matches this order, and cleared
            // otherwise.
            MyApplication.orderQuery = gson.fromJson(orderState, OrderQuery.class);
        } catch (JsonParseException e) {
            // A reply that holds no order state, such as an error page, counts as unpaid.
            MyApplication.orderQuery = null;
        }

        // Paid needs trade_status "success" or "trade_success" and an out_trade_no equal to
        // Dingdanhao.
        if (MyApplication.orderQuery != null && ((MyApplication.orderQuery.getTrade_status() != null && MyApplication.orderQuery.getTrade_status().equals("success") )
                || (MyApplication.orderQuery.getTrade_status() != null && MyApplication.orderQuery.getTrade_status().equals("trade_success"))) &&
                (null != MyApplication.orderQuery.getOut_trade_no() && MyApplication.orderQuery.getOut_trade_no().equals(Dingdanhao))) {

            MyLog.d("paycheck","payOK");
            nopay = false;

        } else{
            MyApplication.orderQuery = null;

            Date end = new Date();
            MyLog.d("paycheck","interval = "+end.getTime()+"-"+begin.getTime()+"="+(end.getTime() - begin.getTime()) / 1000);
            long interval = (end.getTime() - begin.getTime()) / 1000;
            int shengyu=(int)(MyApplication.zhifuWaitTime - interval);
            MyLog.d("pay", "shengyu=" + shengyu);
            // With zhifuWaitTime 120 and 125 s elapsed, shengyu is -5, so chaoshi is set and
            // message 98995 is sent. Otherwise it waits 1 s before the message.
            if(shengyu<=0) {
                chaoshi = true;
            }
            else
            {
                MyApplication.sleep(Thread.currentThread(), 1000);
            }
            MyApplication.ParentActivity.mHandler.sendEmptyMessage(99000+shengyu);
        }

        if(chaoshi)
        {
            Stop=true;

            MyLog.d("pay","chaoshi=true");

            // Uses mNetError from the last request to choose between the two timeout messages.
            if (mNetError){
                MyApplication.ParentActivity.mHandler.sendEmptyMessage(104);//超时取消
            }else
                MyApplication.ParentActivity.mHandler.sendEmptyMessage(101);//超时取消

            status = 3;//超时取消
            mRequestParams = null;
            gson = null;
        }

        // The paid branch records payment time and terminal on the activity's order record, then
        // saves it on a new thread.
        if (!nopay )
        {
            Stop=true;

            MyLog.d("pay","nopay="+nopay);

            MyApplication.ParentActivity.coffeeJsonClass.status = status;

            // Local dispensing sends 1010. Otherwise status becomes 6, overwriting the copy above,
            // and a notice dialog is shown.
            if(MyApplication.isChuhuoAtLocal) {
                MyApplication.ParentActivity.mHandler.sendEmptyMessage(1010);
            }else {
                MyApplication.ParentActivity.coffeeJsonClass.status=6;
            }

            // Payment time is written as, for example, 2000-01-31 13:05:09.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            MyApplication.ParentActivity.coffeeJsonClass.zhifu = format.format(new Date());
            MyApplication.ParentActivity.coffeeJsonClass.zdid=MyApplication.Zdid;
            SaveChuhuo mSaveChuhuo = new SaveChuhuo("savemain.php");
            Thread thread_savechuhuo=new Thread(mSaveChuhuo);
            thread_savechuhuo.start();

            if(!MyApplication.isChuhuoAtLocal){
                // Check runs off the main thread, so the dialog is handed to the main thread.
                MyApplication.ParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromptButton sureBtn =new PromptButton("确定",new PromptButtonListener(){

                            @Override
                            public void onClick(PromptButton button) {
                                MyApplication.promptDialog.dismiss();
                            }
                        });

                        MyApplication.promptDialog.showWarnAlert("请在公众号--我的--会员中心查询兑换码",sureBtn);
                    }
                });
            }

            mRequestParams = null;
            gson = null;
        }
    }

    /**
     * Does not cancel a request already in flight. Its reply still runs Check, but the following
     * CheckPay returns on entry.
     */
    public void stopThread() {
        Stop = true;
    }

    /**
     * Resets per-order state before the first poll, so the timeout is measured from here.
     */
    @Override
    public void run() {
        super.run();

        MyLog.d("paycheck","run");

        if (mThreadActivityRef == null) {
            return;
        }

        // begin must be set before CheckPay, because Check and onFinished measure elapsed time
        // from it.
        MyApplication.ParentActivity.mHandler.sendEmptyMessage(98001);

        // Clears the global stop flag for this payment kind only, so CheckPay's gate does not end
        // the new poll at once.
        if (PayKind == 1)
            MyApplication.weixinPayStop = false;
        else if (PayKind == 2)
            MyApplication.aliPayStop = false;

        begin=new Date();
        chaoshi=false;
        nopay=true;

        Stop = false;

        //check pay state and out goods
        CheckPay();
    }

    /**
     * Posts requestParams and toasts the reply text. On failure it waits 1 s and posts the same
     * params again, repeating until a post succeeds or is cancelled.
     */
    void GetDataFromHost(RequestParams requestParams) {

        mRequestParams = requestParams;

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // The wait runs on whatever thread delivers the error callback.
                MyApplication.sleep(Thread.currentThread(),1000);
                GetDataFromHost(mRequestParams);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });

    }
}
