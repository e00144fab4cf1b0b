package com.example.meika.recycletest;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Adds a window the height of the status bar across the top of the screen, above other apps.
 */
public class DisableNotiView {

    private Context mContext;
    private WindowManager wm;
    private LinearLayout statusBarLinear;
    private WindowManager.LayoutParams mLayoutParam;

    public DisableNotiView(Context context) {

        this.mContext = context;

    }

    /**
     * Call this once for each removeView. A second call adds another view and overwrites
     * statusBarLinear, so only the newest view can be removed later.
     */
    public void createView() {
        // The application context keeps the window tied to the process rather than to one
        // activity.
        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        int mScreenWidth = wm.getDefaultDisplay().getWidth();
        mLayoutParam = new WindowManager.LayoutParams();

        // This type needs the overlay permission. From Android 8.0 the platform refuses the old
        // system types for ordinary apps, so the application overlay type is used there.
        mLayoutParam.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : mLayoutParam.TYPE_SYSTEM_ERROR;
        mLayoutParam.format = PixelFormat.RGBA_8888;
        mLayoutParam.windowAnimations = android.R.style.Animation_Toast;
        // NOT_FOCUSABLE leaves key input with the window below. NOT_TOUCH_MODAL sends touches
        // outside the strip to the windows behind it. LAYOUT_IN_SCREEN lets the strip cover the
        // status bar area.
        mLayoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        mLayoutParam.gravity = Gravity.TOP;
        mLayoutParam.width = mScreenWidth;
        mLayoutParam.height = getStatusBarHeight(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());

        statusBarLinear = (LinearLayout) inflater.inflate(R.layout.activity_state_bat_linear, null, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(mContext));

        statusBarLinear.setLayoutParams(lp);

        statusBarLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each event unhandled by the listener. Touches inside the
                // strip still go to this window, not to what lies under it.
                return false;
            }
        });
        wm.addView(statusBarLinear, mLayoutParam);

    }


    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen. getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }


    /**
     * createView must have run first; otherwise wm and statusBarLinear are null.
     */
    public void removeView() {

        wm.removeView(statusBarLinear);
    }

}
