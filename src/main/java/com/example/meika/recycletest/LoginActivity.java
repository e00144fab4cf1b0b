package com.example.meika.recycletest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Maintenance login: shows the QR Zdid^login^code and lets LoginPay ask unlocker.php until the
 * scan is known (1010) or time is up (101). The first run has no zdid yet and goes straight to the
 * settings.
 */
public class LoginActivity extends Activity {

    ImageView mLoginQr;
    TextView mShengyuText;
    LoginPay mLoginPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("yes".equals(getIntent().getStringExtra("isfirst"))) {
            openSettings();
            return;
        }
        setContentView(R.layout.activity_login);
        mLoginQr = findViewById(R.id.loginQr);
        mShengyuText = findViewById(R.id.loginShengyu);
        // LoginPay reports to this screen through MyApplication.loginActivity.
        MyApplication.loginActivity = this;

        String code = "" + System.currentTimeMillis();
        Bitmap bmp = QrCodeUtils.createQRImage(MyApplication.Zdid + "^login^" + code, 300, 300);
        mLoginQr.setImageBitmap(bmp);

        mLoginPay = new LoginPay();
        mLoginPay.code = code;
        mLoginPay.Dingdanhao = code;
        mLoginPay.start();
        // 58秒后放弃登录
        mHandler.sendEmptyMessageDelayed(101, 58000);
    }

    void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginPay != null) {
            mLoginPay.Stop = true;
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply still on its way after the screen closed changes nothing.
            if (isFinishing()) {
                return;
            }
            if (msg.what == 98001) {
                mShengyuText.setText("等待扫码");
            } else if (msg.what == 1010) {          //登录成功
                MyLog.d("login", MyApplication.loginUser + "登录");
                openSettings();
            } else if (msg.what == 101) {           //登录超时
                MyLog.d("login", "登录超时");
                finish();
            } else if (msg.what >= 99000) {
                mShengyuText.setText("剩余" + (msg.what - 99000) + "秒");
            }
        }
    };
}
