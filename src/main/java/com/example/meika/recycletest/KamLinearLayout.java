/*
 * Runs every registered listener after each layout pass of this LinearLayout. Registration
 * compares listeners with equals, so each listener fires once per pass, in the order it was first
 * added.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * KamHorizontalScrollView 里横向排列各页的容器，每次布局后通知监听者
 */
public class KamLinearLayout extends LinearLayout {
    private List<kamLayoutChangeListener> listeners = new ArrayList<>();

    public KamLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The same listener is kept once, however often MadeUI adds it.
     */
    public void addKamLayoutChangeListener(kamLayoutChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first, so listeners see the children already measured and placed.
        super.onLayout(changed, l, t, r, b);
        for (kamLayoutChangeListener listener : listeners) {
            listener.onLayoutChange();
        }
    }
}
