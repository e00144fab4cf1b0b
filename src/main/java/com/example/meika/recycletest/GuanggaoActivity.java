/*
 * FrameLayout that inflates activity_guanggao and keeps its WebView. The two-argument constructor,
 * which the framework uses when inflating from XML, loads BaseWeb + "guanggao/gg1.html". It also
 * makes any touch or click stop playback and hide the view through
 * ParentActivity.showGuanggao(GONE). play and stop call the page's autoplay() and autostop()
 * JavaScript functions, so they only take effect once that page is loaded.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * play and stop need mWebView, which the one- and two-argument constructors set. With the
 * three-argument constructor it stays null.
 */
public class GuanggaoActivity extends FrameLayout{
    WebView mWebView;
    View mViewFragment;

    /**
     * Inflates and finds the WebView but loads no page and attaches no listeners.
     */
    public GuanggaoActivity(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_guanggao,this);
        mWebView = findViewById(R.id.webView);
    }

    public GuanggaoActivity(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_guanggao,this);
        mWebView = findViewById(R.id.webView);
        mWebView.loadUrl(MyApplication.BaseWeb + "guanggao/gg1.html");
        mWebView.setOnTouchListener(new xWalkClicked());
        setOnClickListener(new xWalkClicked());
    }

    public GuanggaoActivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void play(){
        mWebView.loadUrl("javascript:autoplay()");
    }
    public void stop(){
        mWebView.loadUrl("javascript:autostop()");
    }
    private class xWalkClicked implements  View.OnClickListener,View.OnTouchListener  {

        @Override
        public void onClick(View v) {
            mWebView.loadUrl("javascript:autostop()");
            MyApplication.ParentActivity.showGuanggao(GONE);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();
            mWebView.loadUrl("javascript:autostop()");
            MyApplication.ParentActivity.showGuanggao(GONE);
            return false;
        }
    }

}
