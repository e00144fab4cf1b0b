package com.example.meika.recycletest.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**********
 * 区域下拉框的适配器，显示 areaname，getItem 返回 Quyu
 **********/
public class QuyuAdapter extends BaseAdapter {
    private Context mContext;
    private List<Quyu> mDatas;

    public QuyuAdapter(Context context) {
        mContext = context;
    }

    /**
     * Gson gives null for an empty reply, which shows an empty list.
     */
    public void setDatas(List<Quyu> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return makeView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View makeView(int resource, int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(resource, parent, false));
        textView.setText(mDatas.get(position).getAreaname());
        return textView;
    }
}
