/*
 * Shows a full-screen player view inside the movieContainer layout and starts it with play(1) as
 * soon as the activity is created. A static weak reference to the running instance lets the static
 * finishActivity close the screen from other code, clearing MyApplication.guanggaoActivityLiving
 * and stamping ParentActivity.mActiveTime on the way out. onDestroy posts a log entry and releases
 * the player. The touch listener finishes the screen on a finger lift, releasing the player before
 * calling finishActivity. setCacheMode configures a WebView to keep link navigation inside itself,
 * with JavaScript and zoom enabled.
 */
package com.example.meika.recycletest;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class AdsActivity extends Activity {
    PlayerActivity mPlayerActivity;
    /**
     * Weak so that finishActivity can reach the live instance without keeping a finished activity
     * in memory; it is reassigned on every onCreate.
     */
    public static WeakReference<AdsActivity> mAdsActivityRef;
    RelativeLayout rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads);

        mAdsActivityRef=new WeakReference<AdsActivity>(this);

        // Read by the touch listener to ignore touches, and cleared again by finishActivity.
        MyApplication.guanggaoActivityLiving=true;
        mPlayerActivity=new PlayerActivity(MyApplication.PubContent);
        rl=findViewById(R.id.movieContainer);
        if (rl!=null){
            rl.removeAllViews();
        }
        rl=findViewById(R.id.movieContainer);

        RelativeLayout.LayoutParams lper = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mPlayerActivity.setLayoutParams(lper);
        mPlayerActivity.setVisibility(View.VISIBLE);
        // The layout params are set first, so the player fills the whole container.
        rl.addView(mPlayerActivity);

        mPlayerActivity.play(1);
    }
    public void play(){
    }
    public void stop(){
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "10003", "关广告");

        rl.removeAllViews();
        mPlayerActivity.destroy();
        mPlayerActivity=null;
        rl=null;
    }
    void myGc(){
    }
    /**
     * Releases the player before finishActivity closes the screen; any exception is swallowed so
     * that finishing still goes ahead.
     */
    void beforeFinishActivity(){
        try {
            mPlayerActivity.destroy();
            mPlayerActivity=null;
            rl=null;
        }catch (Exception e){}
    }
    public static void finishActivity() {
        try {
            MyApplication.guanggaoActivityLiving=false;
            // Recorded on the uptime clock, which does not advance during deep sleep, so it can be
            // compared only with other SystemClock.uptimeMillis values such as guanggaoActiveTime.
            MyApplication.ParentActivity.mActiveTime=SystemClock.uptimeMillis();
            // get() returns null once the activity has been collected, so the reference is checked
            // twice before finish is called.
            if (mAdsActivityRef!=null&& mAdsActivityRef.get()!=null) {
                mAdsActivityRef.get().finish();
            }
        }catch (Exception e){}
    }
    boolean clicked=false;
    @Override
    protected void onStart(){
        super.onStart();
        MyApplication.guanggaoActiveTime=SystemClock.uptimeMillis();
    }
    private class xWalkClicked implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!MyApplication.guanggaoActivityLiving){
               return false;
            }
            // Only a finger lift acts; down and move events fall through. Every branch returns
            // false, so the event is never consumed.
            if (event.getAction()!=MotionEvent.ACTION_UP) {
                return false;
            }
            if (clicked){
                return false;
            }
            beforeFinishActivity();
            finishActivity();
            return false;
        }
    }
    public void setCacheMode(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in the same WebView instead of handing it to another app;
                // returning true tells the WebView that the load has been dealt with.
                view.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);


        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
    }

}
