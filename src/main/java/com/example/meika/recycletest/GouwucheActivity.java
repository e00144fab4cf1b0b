/*
 * Summary screen: onCreate records itself in MyApplication.gouwucheActivity and sets isGouwuche,
 * and onDestroy clears both so no static field points at a finished activity. The layout holds a
 * ZhifuView with its gouwuche child hidden, then a ListView that init fills from
 * ParentActivity.ListButton. The screen closes on a touch outside it or when a one-shot Timer
 * fires after 20 seconds.
 */
package com.example.meika.recycletest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.meika.recycletest.spinners.Fruit;
import com.example.meika.recycletest.spinners.FruitAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GouwucheActivity extends Activity {

    List<Fruit> mFruitList = new ArrayList<Fruit>();
    ListView listView;
    ZhifuView zhifuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gouwuche);

        MyApplication.isGouwuche = true;
        MyApplication.gouwucheActivity = this;

        LinearLayout linearLayout = findViewById(R.id.container);
        // Must run before the next lines, which read zhifuView and would otherwise hit null.
        addZhifu(linearLayout);

        zhifuView.findViewById(R.id.gouwuche).setVisibility(View.GONE);
        MyApplication.setMargins(zhifuView,20,0,0,20);

        listView = new ListView(MyApplication.PubContent);
        listView.setDividerHeight(0);
        linearLayout.addView(listView);
        MyApplication.setMargins(listView,20,0,0,10);

        init();

        setFinishOnTouchOutside(true);
        // 启动一个定时器，到时自动关闭
        final Timer t = new Timer();
        // The task cancels its own Timer after finish so the timer thread ends; it still fires if
        // the activity already closed.
        t.schedule(new TimerTask(){

            @Override
            public void run() {
                finish();
                t.cancel();

            }
        }, 20000); // (20秒后自动关闭该页面)

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.gouwucheActivity = null;
        MyApplication.isGouwuche = false;
    }
    void addZhifu(LinearLayout line4){
        MyLog.i("tiaoshi","addZhifu");
        zhifuView = new ZhifuView(MyApplication.PubContent);
        zhifuView.setpView(line4);
        zhifuView.init();
    }

    /**
     * The header row goes at index 0 and each button with nonzero shuliang is inserted at index 1,
     * so buttons A then B give header, B, A. A total row with summed counts and summed count ×
     * price follows, then three blank rows. Without ParentActivity or ListButton it returns early
     * and the list gets no adapter.
     */
    void init(){
        MyLog.i("tiaoshi","Huizong");
        if(MyApplication.ParentActivity == null) return;
        if(MyApplication.ParentActivity.ListButton == null) return;
        int zongshu = 0;
        float zongjia = 0;
        mFruitList.add(new Fruit(0,"货物",-1,-1,-1));
        for(PicButtonView btn : MyApplication.ParentActivity.ListButton) {
            if(btn.getShuliang() == 0) continue;
            mFruitList.add(1,new Fruit(btn.getTongdaoId(),btn.HuowuName,btn.getNowJiage(),btn.getShuliang(),btn.getShuliang() * btn.getNowJiage()));
            zongshu += btn.getShuliang();
            zongjia += btn.getShuliang() * btn.getNowJiage();
        }
        mFruitList.add(new Fruit(10000,"汇总",0,zongshu,zongjia));
        mFruitList.add(new Fruit(10000,"",0,0,0));
        mFruitList.add(new Fruit(10000,"",0,0,0));
        mFruitList.add(new Fruit(10000,"",0,0,0));
        FruitAdapter adapter = new FruitAdapter(GouwucheActivity.this,
                R.layout.fruit_item, mFruitList);
        listView.setAdapter(adapter);
    }
}
