/*
 * Holds the list passed to setDatas and builds one TextView row per item. It uses the platform's
 * simple spinner layouts for the closed view and for the drop-down, and subclasses supply only the
 * row text through textOf. setDatas keeps a reference to the caller's list rather than a copy, and
 * getCount treats a null list as empty.
 */
package com.example.meika.recycletest.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**********
 * 下拉框适配器的公共部分：每项一行文字，文字由子类的 textOf 给出
 **********/
public abstract class SpinnerTextAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDatas;

    public SpinnerTextAdapter(Context context) {
        mContext = context;
    }

    /**
     * Gson gives null for an empty reply, which shows an empty list.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    protected abstract String textOf(T item);

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the spinner asks for no views.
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
        // The view the spinner offers for reuse is taken as it is. Both platform layouts have a
        // TextView as their root, so the cast holds. The text is set on every call because a
        // reused row still holds its old text.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(resource, parent, false));
        textView.setText(textOf(mDatas.get(position)));
        return textView;
    }
}
