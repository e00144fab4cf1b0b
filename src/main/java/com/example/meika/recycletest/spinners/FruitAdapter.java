/*
 * Builds one table row per Fruit by inflating the given layout and filling four text cells: name,
 * unit price, quantity and total. Each numeric cell has three cases: a negative value marks the
 * header row and shows the column title, zero shows an empty cell, and any other value shows the
 * number.
 */
package com.example.meika.recycletest.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.meika.recycletest.R;

import java.text.DecimalFormat;
import java.util.List;

/**********
 * 自定义表格，表格用于显示物品、单价、数量、合价，自定义适配器如下
 **********/
public class FruitAdapter extends ArrayAdapter {
    /**
     * The same layout is inflated for every row in getView.
     */
    private final int resourceId; //定义布局文件
    public FruitAdapter(Context context, int textViewResourceId, List<Fruit> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fruit fruit = (Fruit) getItem(position); //实例化单条数据
        // A fresh view is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView wupinView = view.findViewById(R.id.wupin);
        TextView danjiaView = view.findViewById(R.id.danjia);
        TextView shuliangView = view.findViewById(R.id.shuliang);
        TextView hejiView = view.findViewById(R.id.heji);

        wupinView.setText(fruit.getName());
        // A negative price means the header row, so the column title is shown instead of a number.
        if (fruit.getDanjia() < 0) {
            danjiaView.setText("单价");
        } else {
            danjiaView.setText(fruit.getDanjia() == 0 ? "" : fruit.getDanjia() + "");
        }
        if (fruit.getShuliang() < 0) {
            shuliangView.setText("数量");
        } else {
            shuliangView.setText(fruit.getShuliang() == 0 ? "" : fruit.getShuliang() + "");
        }
        if(fruit.getZongjia()<0){
            hejiView.setText("总价");
        }else{
            // The pattern keeps at least one integer digit and exactly two decimals, e.g. 3.5
            // gives "3.50" and 0.5 gives "0.50".
            DecimalFormat fnum = new DecimalFormat("##0.00");
            String dd = fnum.format(fruit.getZongjia()); //保留两位小数
            hejiView.setText(fruit.getZongjia()==0 ? "" : dd + "");
        }
        return view;
    }

}
