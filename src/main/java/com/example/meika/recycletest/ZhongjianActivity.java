package com.example.meika.recycletest;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the prize won ("jiangpin"), with the picture of its wheel slice when there is one, and
 * closes on a tap or after 10 s.
 */
public class ZhongjianActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhongjian);
        String jiangpin = getIntent().getStringExtra("jiangpin");
        ((TextView) findViewById(R.id.jiangpinText)).setText("恭喜你获得奖品\n" + jiangpin);
        // The slice pictures were downloaded to /sdcard/Pictures/ by DownMovie.
        if (MyApplication.clientInfo != null && MyApplication.clientInfo.getChoujiangresdetail() != null) {
            for (ClientInfo.ChoujiangresdetailBean ck : MyApplication.clientInfo.getChoujiangresdetail()) {
                if (ck.getWenzi() != null && ck.getWenzi().equals(jiangpin)) {
                    ((ImageView) findViewById(R.id.jiangpinImage)).setImageBitmap(BitmapFactory.decodeFile("/sdcard/Pictures/" + ck.getTupian()));
                }
            }
        }
        findViewById(R.id.zhongjianLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10000);
    }
}
