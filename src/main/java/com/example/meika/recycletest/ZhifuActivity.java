/*
 * Shows a payment QR code for one order and starts a background payment check. onCreate reads the
 * "zfurl", "ddh", "jiage" and "kind" extras and passes them to makeCode. makeCode POSTs the order
 * number and price to that URL. A usable reply is appended to a kind-specific base URL and drawn
 * as a 300x300 QR image. Every ZhifuButtonView is then locked, and the matching Pay runnable is
 * filled in and started on a new thread. Failures change textView, and tapping it reruns makeCode
 * with the stored arguments; mTryMakeQrCodeCount carries the failure streak across attempts.
 */
package com.example.meika.recycletest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZhifuActivity extends Activity {

    ImageView QrImgView;
    Switch aSwitch;
    TextView textView;
    Thread mThreadCheckPay = null;
    /**
     * One Pay per kind is kept for the activity's lifetime, and each successful attempt reuses the
     * one matching mKind.
     */
    Pay mPayWeixin = new Pay(MyApplication.ParentActivity);
    Pay mPayAli = new Pay(MyApplication.ParentActivity);
    int mTryMakeQrCodeCount = 0;
    int mKind = 0;
    String mZhifuUrl;
    String m_Dingdanhao;
    String mJiage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu);
        // Publishes this instance through a static field; onDestroy clears it again.
        MyApplication.zhifuActivity = this;
        QrImgView = findViewById(R.id.qrImgView);
        textView = findViewById(R.id.textShijian);
        textView.setOnClickListener(new ButtonListener());
        aSwitch = findViewById(R.id.switchButton);

        textView.setText("      正在生成付款二维码......");
        Intent intent = getIntent();
        String zfurl =  intent.getStringExtra("zfurl");
        String ddh =  intent.getStringExtra("ddh");
        String jiage =  intent.getStringExtra("jiage");
        String kind =  intent.getStringExtra("kind");
        mZhifuUrl = zfurl;
        m_Dingdanhao = ddh ;
        mJiage = jiage;
        // Integer.parseInt throws NumberFormatException when the "kind" extra is missing or not
        // numeric, so callers must always supply it.
        makeCode(zfurl,ddh,jiage,Integer.parseInt(kind));

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MyApplication.zhifuActivity = null;
    }

    void makeCode(String zfurl,String ddh,String jiage,int kind){
        mKind = kind;
        RequestParams params = new RequestParams(zfurl);
        params.addBodyParameter("dd",ddh);
        params.addBodyParameter("j",""+jiage);
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MyLog.d("bzfok",result);
                // A reply ending in one or more characters from U+0391 to U+FFE5, a range that
                // includes CJK text, is treated as an error message rather than a payment code.
                Pattern p = Pattern.compile("[\u0391-\uFFE5]+$");
                Matcher m = p.matcher(result);
                if(m.find())
                {
                    // At counts 0, 1 and 2 a tappable retry is offered. At 3 the error is posted
                    // to savelogs.php and the count is reset, then incremented to 1, so two more
                    // retries precede the next report. The reported text lacks "点我", so taps are
                    // ignored after a report.
                    if(mTryMakeQrCodeCount<3)
                    {
                        textView.setText("网络故障，点我重试");
                        textView.setVisibility(View.VISIBLE);
                    }else
                    {
                        mTryMakeQrCodeCount =0;
                        textView.setText("网络故障，已上报维修");
                        MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php","dongzuo","999","获取二维码错误1"+result);
                    }
                    mTryMakeQrCodeCount++;
                    return;
                }
                // A reply containing both "err" and "xml" takes the same path as the case above.
                if (result.contains("err")&&result.contains("xml"))
                {
                    if(mTryMakeQrCodeCount<3)
                    {
                        textView.setText("网络故障，点我重试");
                        textView.setVisibility(View.VISIBLE);
                    }else
                    {
                        mTryMakeQrCodeCount =0;
                        textView.setText("网络故障，已上报维修");
                        MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php","dongzuo","999","获取二维码错误1"+result);
                    }
                    mTryMakeQrCodeCount++;
                    return;
                }
                mTryMakeQrCodeCount = 0;
                String qrcode="";
                // Kind 1 prefixes MyApplication.WxzfUrl and kind 2 prefixes
                // MyApplication.ZfbzfUrl.
                if(mKind == 1){
                    qrcode = MyApplication.WxzfUrl+result;
                }else if(mKind == 2){
                    qrcode = MyApplication.ZfbzfUrl+result;
                }
                textView.setText("请于60秒内完成支付");

                Bitmap bmp = QrCodeUtils.createQRImage(qrcode,300,300);
                QrImgView.setImageBitmap(bmp);
                // Sets the static flag shared by all ZhifuButtonView instances, so their clicks
                // are ignored once a code is shown.
                ZhifuButtonView.setLocked(true);
                Pay pay = null;
                if(mKind == 1){
                    pay = mPayWeixin;
                }else if(mKind == 2){
                    pay = mPayAli;
                }
                pay.Stop=false;
                pay.PayKind = mKind;
                pay.Dingdanhao = m_Dingdanhao;
                // The total comes from the parent activity's coffeeJsonClass.jine, not from the
                // "jiage" extra sent to the server.
                pay.Zongjia = MyApplication.ParentActivity.coffeeJsonClass.jine;
                if(mThreadCheckPay !=null){
                    mThreadCheckPay =null;
                }
                mThreadCheckPay = new Thread(pay);
                mThreadCheckPay.start();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Here the count rises before the check and is never reset. Errors one and two
                // show the retry text, and every later error shows the failure text and posts a
                // log. Both texts contain "点我", so a tap always retries.
                mTryMakeQrCodeCount++;
                if(mTryMakeQrCodeCount<3)
                {
                    textView.setText("网络故障，点我重试");
                    textView.setVisibility(View.VISIBLE);
                }else
                {
                    textView.setText("支付信息生成失败，点我重试");
                    textView.setVisibility(View.VISIBLE);
                    MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php","dongzuo","999","网络故障"+ex.getMessage());
                }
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





    // 关闭按钮
    public void close()
    {
        // Stores the current uptime in ParentActivity.mActiveTime before finishing, as setText
        // does.
        MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();
        finish();
    }
    public  void setText(String text){
        textView.setText(text);
        MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();
    }
    private class ButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Only texts containing "点我" start a new attempt; the initial, payment-prompt and
            // reported-failure texts ignore taps.
            if(textView.getText().toString().contains("点我")){
                makeCode(mZhifuUrl,m_Dingdanhao,mJiage,mKind);
            }
        }
    }

    //生成带灰色文字的图片
    public static Bitmap createTextImage(int width,int height,int txtSize,String innerTxt){

        MyLog.i("tiaoshi","createTextImage");


        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(txtSize);
        // Centring assumes every character is txtSize pixels wide. Width 300, txtSize 20 and 4
        // characters give posX = 150 − 40 = 110.
        int posX = width/2-innerTxt.length()*txtSize/2;
        // drawText takes a baseline y. With height 300 and txtSize 20 the baseline is 140, so the
        // glyphs sit mostly above centre.
        int posY = height/2-txtSize/2;
        canvas.drawText(innerTxt,posX , posY, paint);

        return bm;

    }


}
