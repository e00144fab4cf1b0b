/*
 * Polls the server to learn whether the order identified by code has been paid, and reports the
 * countdown and the outcome to the login screen's handler. The caller sets PayKind, Dingdanhao and
 * code, then starts the thread; run resets the flags, stamps begin and makes the first CheckPay
 * call. CheckPay posts one request, and each reply, success or error, leads through Check back
 * into CheckPay on another thread, so the poll loop is a chain of threads rather than one loop.
 * Polling ends once Check marks the order paid or timed out, when Stop is set, when the app exits,
 * or when a request is cancelled.
 */
package com.example.meika.recycletest;

import android.os.SystemClock;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 登录 支付检测
public class LoginPay extends Thread {
    /**
     * Only 1 and 2 change anything here: run clears the matching app-wide stop flag for that
     * payment kind.
     */
    public int PayKind = 0;        // 1:微信 2:支付宝
    /**
     * run sets this back to false, so it only takes effect if set while polling; CheckPay then
     * returns after its next 2 s wait and no further request goes out.
     */
    public boolean Stop = false;  // 中止订单检测 放弃支付
    /**
     * Must be non-empty before start, because CheckPay returns without sending any request while
     * it is empty; its value itself is not sent.
     */
    public String Dingdanhao = ""; // 订单号
    /**
     * Sent as the dd body field and compared with the code in the reply, so a reply carrying
     * another code never counts as paid.
     */
    public String code = "";       // 验证码 用于定位订单

    /**
     * Check clears nopay on a matching reply and sets chaoshi once the countdown is spent; every
     * step of the poll chain checks both and stops once either changes.
     */
    boolean nopay = true;          // 是否支付
    boolean chaoshi = false;       // 是否超时了
    boolean requestOver = false;   // 是否请求结束
    Date begin; // 开始时间
    /**
     * Set to 3 only by Check, on timeout.
     */
    int status = 0;                // 3:超时
    RequestParams mRequestParams;
    boolean mNetError = false;     // 网络是否异常
    /**
     * Countdown length: a Check made 30 s after begin leaves 58 - 30 = 28, and one made at 59 s
     * leaves -1, which ends polling as a timeout.
     */
    int mTimes = 58;               // 支付超时长：单位秒钟

    // 支付状态检测访问服务器:
    public void CheckPay() {
        MyLog.d("paycheck", "paycheck");

        if (nopay && !chaoshi && !MyApplication.IsExit) {
            MyLog.d("paycheck", "PayKind=" + PayKind + "  weixinPayStop=" + MyApplication.weixinPayStop + "   aliPayStop=" + MyApplication.aliPayStop);

            // With no login screen to report to, the chain ends here and no further poll is made.
            if (MyApplication.loginActivity == null) return;

            MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();
            // Waits 2 s before each request. Together with the 2 s wait after each reply,
            // consecutive polls are at least 4 s apart. After the first poll this runs on the
            // thread a reply hands on to, never on the main thread.
            MyApplication.sleep(this.currentThread(), 2000);

            MyLog.d("pay", "PayKind=" + PayKind + ",Stop=" + Stop);
            if (Stop)  // 中止线程 放弃支付
            {
                return;
            }

            if ("".equals(Dingdanhao)) {
                return;
            }

            requestOver = false;

            String url = MyApplication.OperaterWeb + "unlocker.php";
            // Each poll builds fresh params from the current code and MyApplication.Zdid; a cache
            // age of 0 keeps a stored reply from being reused.
            mRequestParams = new RequestParams(url);
            mRequestParams.addBodyParameter("dd", code);
            mRequestParams.addBodyParameter("zd", MyApplication.Zdid);

            mRequestParams.setCacheMaxAge(0L);
            x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(final String result) {
                            MyLog.d("loginpay", result);
                            // The check and the waits before the next poll run on a thread of
                            // their own, so the screen stays live.
                            MyApplication.runApart(this, new Runnable() {
                                @Override
                                public void run() {
                                    Check(result);
                                    mNetError = false;
                                    requestOver = true;
                                    if (nopay && !chaoshi) {
                                        if (MyApplication.IsExit) return;// IsExit
                                        MyApplication.sleep(Thread.currentThread(), 2000);
                                        CheckPay();  // 轮询服务器 检测订单状态
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                int responseCode = httpEx.getCode();
                                String responseMsg = httpEx.getMessage();
                                String errorResult = httpEx.getResult();
                            }
                            requestOver = true;
                            mNetError = true;
                            if (nopay && !chaoshi) {
                                if (MyApplication.IsExit) return;// IsExit
                                // An error still counts as a failed check: Check("") gets null
                                // from Gson for the empty string, so it takes the not-paid branch,
                                // updates the countdown and can time the order out, then CheckPay
                                // polls again.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        MyApplication.sleep(Thread.currentThread(), 2000);
                                        Check("");
                                        CheckPay();  // 轮询服务器 检测订单状态
                                    }
                                }.start();
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            Toast.makeText(x.app(), "cancelled",
                                    Toast.LENGTH_LONG).show();
                            // A cancelled request schedules no further poll, so polling ends here.
                            requestOver = true;
                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls this after each outcome, so the screen gets the
                            // remaining seconds after every request, encoded as 99000 plus that
                            // number: 28 s left sends 99028, and -1 sends 98999.
                            requestOver = true;
                            Date end = new Date();
                            long interval = (end.getTime() - begin.getTime()) / 1000; //除以1000是为了转换成秒
                            int shengyu = (int) (mTimes - interval);
                            MyApplication.loginActivity.mHandler.sendEmptyMessage(99000 + shengyu);
                        }
                    }

            );
        }

        MyLog.d("pay", "nopay=" + nopay + ",chaoshi=" + chaoshi);
        if (MyApplication.IsExit) return;
    }

    /**
     * Decides paid or not from one reply: the JSON must parse to a Locker whose zdid and code
     * equal this terminal's and this order's; the user in the reply then becomes
     * MyApplication.loginUser and message 1010 is sent.
     */
    void Check(String result) {
        // Once paid or timed out, later replies are ignored, so neither outcome message is sent
        // twice.
        if (!nopay || chaoshi) return;
        Gson gson = new Gson();

        Locker locker = gson.fromJson(result, Locker.class);
        if (locker != null && locker.getZdid().equals(MyApplication.Zdid) && locker.getCode().equals(code)) {
            MyLog.d("paycheck", "payOK");
            nopay = false;

            MyApplication.loginUser = locker.getUser();
        } else {
            Date end = new Date();
            MyLog.d("paycheck", "interval = " + end.getTime() + "-" + begin.getTime() + "=" + (end.getTime() - begin.getTime()) / 1000);
            long interval = (end.getTime() - begin.getTime()) / 1000; //除以1000是为了转换成秒
            int shengyu = (int) (mTimes - interval);
            MyApplication.loginActivity.mHandler.sendEmptyMessage(99000 + shengyu);
            MyLog.d("pay", "shengyu=" + shengyu);
            // Below zero means more than mTimes seconds have passed; otherwise the extra 1 s wait
            // adds to the 2 s waits after the reply and before the post, so the next request goes
            // out about 5 s after a non-matching reply.
            if (shengyu < 0) {
                chaoshi = true;     // 超时了
            } else {
                MyApplication.sleep(Thread.currentThread(), 1000);
            }

        }


        if (!nopay) {
            MyApplication.loginActivity.mHandler.sendEmptyMessage(1010);
        }
        if (chaoshi) {
            // Sent only on the call that sets chaoshi, since the guard at the top returns on every
            // later call.
            MyApplication.loginActivity.mHandler.sendEmptyMessage(101);
            status = 3;
        }
    }


    @Override
    public void run() {
        super.run();

        MyLog.d("paycheck", "run");
        MyApplication.loginActivity.mHandler.sendEmptyMessage(98001);

        if (PayKind == 1) {
            MyApplication.weixinPayStop = false;
        } else if (PayKind == 2) {
            MyApplication.aliPayStop = false;
        }

        // begin must be set before CheckPay runs, because Check and onFinished both measure the
        // remaining seconds from it.
        begin = new Date();

        // Clears the outcome flags and Stop before the first poll, so the chain starts as unpaid
        // and not timed out.
        chaoshi = false;
        nopay = true;
        Stop = false;

        CheckPay();
    }


    /**
     * Posts the given params and shows the reply as a toast; on error it waits 1 s and posts the
     * same params again, repeating until a request succeeds or is cancelled.
     */
    void GetDataFromHost(final RequestParams params) {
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
                        GetDataFromHost(mRequestParams); // 出错后重新请求服务器
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(x.app(), "cancelled",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {

                    }
                }

        );
    }


}
