/*
 * Only textOf is overridden; list handling, row views and null data come from SpinnerTextAdapter.
 */
package com.example.meika.recycletest.spinners;

import android.content.Context;

/**********
 * 区域下拉框的适配器，显示 areaname，getItem 返回 Quyu
 **********/
public class QuyuAdapter extends SpinnerTextAdapter<Quyu> {

    public QuyuAdapter(Context context) {
        super(context);
    }

    @Override
    protected String textOf(Quyu item) {
        return item.getAreaname();
    }
}
