/*
 * Builds the payment bar: the gouwuche image with its gwcCount text, a settings button, a hidden
 * local-dispatch switch, and a row holding ZhifuButtonView items for kinds 1 and 2, a hidden
 * kind-3 item, a status text and an "其他支付" link. The constructor only inflates the layout.
 * setpView must be called before init, because init wires the listeners, fills R.id.linerContainer
 * and finally adds this view to pView. Taps on gouwuche and "其他支付" are ignored while
 * PicButtonView.buyMaxCount is 0. Three taps on the settings button within 500 ms open
 * LoginActivity.
 */
package com.example.meika.recycletest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class ZhifuView extends FrameLayout{

    private PopupWindow popupWindow;
    ZhifuButtonView wxPay;
    ZhifuButtonView aliPay;
    ZhifuButtonView duihuanPay;
    ImageView imageViewGouwuChe;
    TextView textViewGwc;
    Button mButton;
    TextView textView;
    MySwitchButoon mySwitchButoon;
    Switch aSwitch;
    TextView qitaZhifuTextView;
    LinearLayout pView;

    public LinearLayout getpView() {
        return pView;
    }

    public void setpView(LinearLayout pView) {
        this.pView = pView;
    }

    public MySwitchButoon getMySwitchButoon() {
        return mySwitchButoon;
    }

    /**
     * Uptimes of the last three settings-button taps, oldest first.
     */
    long[] mHits = new long[3];
    public ZhifuView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.zhifu_view,this);
        imageViewGouwuChe=findViewById(R.id.gouwuche);

    }
    @SuppressLint("ResourceType")
    public void init(){
        textViewGwc = findViewById(R.id.gwcCount);
        imageViewGouwuChe.setOnClickListener(new textListener());
        mButton =findViewById(R.id.goSetting);
        mButton.setOnClickListener(new ZhifuView.btListener());
        aSwitch =findViewById(R.id.switchButton);
        // The switch is cleared before the listener exists and set to the stored value afterwards.
        // So the listener runs, applies s_true and writes the flag back only when isChuhuoAtLocal
        // was true; a false value leaves the text style untouched.
        aSwitch.setChecked(false);
        boolean iscurrent = MyApplication.isChuhuoAtLocal;
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    aSwitch.setSwitchTextAppearance(MyApplication.PubContent, R.style.s_true);
                }else{
                    aSwitch.setSwitchTextAppearance(MyApplication.PubContent, R.style.s_false);
                }
                // setLocalChuhuo changes the switch, and through this listener the change reaches
                // the global flag.
                MyApplication.isChuhuoAtLocal = isChecked;
            }
        });
        aSwitch.setChecked(iscurrent);
        aSwitch.setVisibility(GONE);

        //动态加载view
        LinearLayout line4 = findViewById(R.id.linerContainer);

        wxPay = new ZhifuButtonView(MyApplication.PubContent,null);
        wxPay.setTitle("微信");
        wxPay.setPicture("weixin.png");
        // Only the first button gets an explicit id.
        wxPay.setId(9000);
        wxPay.setPaykind(1);
        // The same lp1 object is given to all three payment buttons.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewHeight.zhifuWidth,ViewHeight.zhifuHeight);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        wxPay.setLayoutParams(lp1);
        line4.addView(wxPay);

        // 20-pixel-wide spacer placed between payment buttons.
        TextView tv =  new TextView(MyApplication.PubContent);
        tv.setWidth(20);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lp);
        line4.addView(tv);

        aliPay = new ZhifuButtonView(MyApplication.PubContent,null);
        aliPay.setTitle("支付宝");
        aliPay.setPicture("zhifubao.png");
        aliPay.setPaykind(2);
        aliPay.setLayoutParams(lp1);
        line4.addView(aliPay);

        TextView tv1 =  new TextView(MyApplication.PubContent);
        tv1.setWidth(20);
        tv1.setLayoutParams(lp);
        line4.addView(tv1);

        duihuanPay = new ZhifuButtonView(MyApplication.PubContent,null);
        duihuanPay.setTitle("积分");
        duihuanPay.setPicture("duihuan.jpg");
        duihuanPay.setPaykind(3);

        duihuanPay.setLayoutParams(lp1);
        // Kind 3 is built but hidden; qitaZhifuListener requests kind 3 instead.
        duihuanPay.setVisibility(GONE);
        line4.addView(duihuanPay);

        textView = new TextView(MyApplication.PubContent);
        // 0xffff has alpha 0, so this text stays invisible until setText switches it to white.
        textView.setTextColor(0xffff);
        line4.addView(textView);

        qitaZhifuTextView = new TextView(MyApplication.PubContent);
        qitaZhifuTextView.setText("其他支付");
        qitaZhifuTextView.setTextColor(Color.WHITE);
        qitaZhifuTextView.setOnClickListener(new qitaZhifuListener());
        line4.addView(qitaZhifuTextView);

        // pView must be set before this point, or the call fails on null.
        pView.addView(this);

    }

    public void setText(String text){
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
    }

    public void setSize(int w,int h){
        MyApplication.setViewSize(this,h);
        // h becomes each button's picture side, and each title width is added to it; the hidden
        // kind-3 button is sized too.
        wxPay.setSize(h);
        aliPay.setSize(h);
        duihuanPay.setSize(h);
    }

    private class textListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(PicButtonView.buyMaxCount==0){
                return;
            }
            Intent intent  = new Intent(MyApplication.PubContent, GouwucheActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.PubContent.startActivity(intent);
        }
        /**
         * Shows the order a ZhifuView needs: construct it, then setpView, then init.
         */
        void addZhifu(ZhifuView pbv,LinearLayout line4) {
            MyLog.i("tiaoshi", "addZhifu");
            ZhifuView zv = new ZhifuView(MyApplication.PubContent);
            zv.setpView(line4);
            zv.init();
        }

    }


    private class qitaZhifuListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            if(PicButtonView.buyMaxCount==0){
                return;
            }
            // 先按所选商品生成订单；积分只认其他支付页的二维码，主界面的积分码不显示、不查询
            MyApplication.ParentActivity.BeforeZhifu(3);
            // Stops the member-points checker and hides the main QR area, so the points code
            // appears only in QitaZhifuActivity.
            MyApplication.ParentActivity.huiyuanPayJifen.Stop = true;
            MyApplication.ParentActivity.mLinearQr.setVisibility(GONE);
            Intent intent  = new Intent(MyApplication.PubContent, QitaZhifuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.PubContent.startActivity(intent);
        }

    }

    // 连续点击3次进入登录设置
    private class btListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
            //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于500，即连续3击
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // Taps at 1000, 1200 and 1400 ms leave mHits at [1000, 1200, 1400]. At 1400 the test
            // is 1000 ≥ 900, so it fires. The zeros of a fresh array pass only during the first
            // 500 ms of uptime.
            if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                // Clearing the history makes a fourth quick tap start a new count instead of
                // reopening login.
                mHits = new long[3];
                Intent intent  = new Intent(MyApplication.PubContent, LoginActivity.class);
                intent.putExtra("isfirst","no");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.PubContent.startActivity(intent);

            }


        }



    }

    public  void setLocalChuhuo(boolean islocal){
        aSwitch.setChecked(islocal);
    }

    public  void  setCount(int  count){
         // A zero count shows no text at all rather than "0".
         if(count==0){
             textViewGwc.setText("");
             return;
         }
        textViewGwc.setText(""+count);

    }


    public  void  setCount(String  count){
        textViewGwc.setText(""+count);
    }

    public void resetColor(){
        // Restores transparentColor on the two visible buttons; duihuanPay is not touched.
        wxPay.SetColor(wxPay.transparentColor);
        aliPay.SetColor(aliPay.transparentColor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        // Asks the ancestors not to intercept this gesture, so touches reach the payment buttons
        // rather than being taken by a parent.
        parent.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

}
