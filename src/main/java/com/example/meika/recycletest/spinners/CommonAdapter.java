package com.example.meika.recycletest.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**********
 * 服务器数据下拉框的适配器：$1$ 为编号，默认显示 $2$（名称），
 * 终端的 $2$ 是布点编号，名称在 $4$，用 setShowDataIndex(4) 指定
 **********/
public class CommonAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommonData.DataBean> mDatas;
    private int mShowDataIndex = 2;

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<CommonData.DataBean> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 1 to 5 pick $1$ to $5$; any other value shows $2$.
     */
    public void setShowDataIndex(int index) {
        mShowDataIndex = index;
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
        CommonData.DataBean bean = mDatas.get(position);
        String text;
        switch (mShowDataIndex) {
            case 1:
                text = bean.get$1$();
                break;
            case 3:
                text = bean.get$3$();
                break;
            case 4:
                text = bean.get$4$();
                break;
            case 5:
                text = bean.get$5$();
                break;
            default:
                text = bean.get$2$();
                break;
        }
        textView.setText(text);
        return textView;
    }
}
