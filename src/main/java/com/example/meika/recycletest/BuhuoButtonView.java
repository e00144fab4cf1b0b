/*
 * Compound view that inflates buhuo_button with a title text and a NumberPicker; its value methods
 * pass straight through to the picker. comid and huodao are plain integer tags kept with each
 * view. Only the constructor that takes attributes installs the picker listeners, which clear the
 * static mYijianBuman flag shared by every instance. setViewSize overwrites the width and height
 * of a view's existing layout params.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

public class BuhuoButtonView extends FrameLayout{

    private TextView mTitle;
    public NumberPicker mNumberPicker;

    public String Title;
    static BuhuoButtonView mPreBuhuoButtonView=null;
    BuhuoButtonView mThisBuhuoButtonView=null;

    public BuhuoButtonView(Context context) {
        // This constructor installs no picker listeners, so the value of a view created this way
        // never clears mYijianBuman.
        super(context, null);
        mThisBuhuoButtonView=this;
        LayoutInflater.from(context).inflate(R.layout.buhuo_button, this);
        mTitle= findViewById(R.id.titleTitle);
        mNumberPicker=findViewById(R.id.number_picker);
    }

    public BuhuoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThisBuhuoButtonView=this;
        LayoutInflater.from(context).inflate(R.layout.buhuo_button, this);
        mTitle= findViewById(R.id.titleTitle);
        mNumberPicker=findViewById(R.id.number_picker);
        mNumberPicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is static, so tapping any one picker clears it for all instances.
                mYijianBuman=false;
            }
        });
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYijianBuman=false;
            }
        });

    }
    /**
     * One value shared by every instance; the shown code only ever sets it to false.
     */
    static boolean mYijianBuman =false;

    public int getComid() {
        return comid;
    }

    public void setComid(int comid) {
        this.comid = comid;
    }

    int comid;
    public int getHuodao() {
        return huodao;
    }

    public void setHuodao(int huodao) {
        this.huodao = huodao;
    }

    /**
     * Defaults to 1 until setHuodao is called.
     */
    int huodao=1;

    public void setTitle(String s){
        Title=s;
        mTitle.setText(s);
    }
    public void setValue(int num){
        mNumberPicker.setValue(num);
    }
    public int getValue(){
        return mNumberPicker.getValue();
    }
    public void setMaxValue(int num){
        mNumberPicker.setMaxValue(num);
    }
    public int getMaxValue(){
        return mNumberPicker.getMaxValue();
    }

    public void setSize(int size){
        setViewSize(this,size,size);
    }
    public void setSize(int w,int h){
        setViewSize(this,w,h);
    }
    /**
     * Requires the view to already have layout params, which a view not yet added to a parent
     * lacks, and reapplies them so the new size takes effect.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }
    private class btListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

}
