/*
 * A FrameLayout that inflates switch_layout, holding a label and a SwitchButton, and ties the
 * switch to the app-wide MyApplication.IsShow3D flag. Flipping the switch copies its state into
 * isChecked and into IsShow3D, and the control starts switched on.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

public class MySwitchButoon extends FrameLayout {
    /**
     * Mirrors the inner switch; kept in step by setChecked and the change listener.
     */
    boolean isChecked = false;
    public boolean isChecked ()
    {
        return isChecked;
    }

    public void setChecked(boolean b)
    {
        isChecked = b;
        switchButton.setChecked(b);
    }


    SwitchButton switchButton;

    public void setText(String txt)
    {
        // Looks up the label in the inflated layout on each call, so it works only once the
        // constructor has inflated switch_layout.
        TextView textView = findViewById(R.id.text);
        textView.setText(txt);
    }

    public MySwitchButoon(@NonNull Context context) {

        super(context);

        //LayoutInflater 将xml 转换成view对象
        LayoutInflater.from(context).inflate(R.layout.switch_layout,this);
        //switchButton com.suke.widget.SwitchButton
        switchButton = findViewById(R.id.switchButton);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setChecked(isChecked);
                MyApplication.IsShow3D =  isChecked;

            }
        });

        switchButton.setChecked(true);

    }


}
