/*
 * Builds its only child in code: a 24sp TextView with 10px top and bottom padding, centred by the
 * layout's gravity. setTitleText changes just that text.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面顶部的标题栏，标题居中显示
 */
public class TitleView extends LinearLayout {
    private TextView titleText;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setTextSize(24);
        titleText.setPadding(0, 10, 0, 10);
        addView(titleText);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }
}
