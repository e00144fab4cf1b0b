/*
 * Gives the spinner text from one of the numbered fields of each CommonData.DataBean.
 * mShowDataIndex chooses the field for the whole adapter, and changing it redraws every row at
 * once.
 */
package com.example.meika.recycletest.spinners;

import android.content.Context;

/**********
 * 服务器数据下拉框的适配器：$1$ 为编号，默认显示 $2$（名称），
 * 终端的 $2$ 是布点编号，名称在 $4$，用 setShowDataIndex(4) 指定
 **********/
public class CommonAdapter extends SpinnerTextAdapter<CommonData.DataBean> {
    private int mShowDataIndex = 2;

    public CommonAdapter(Context context) {
        super(context);
    }

    /**
     * 1 to 5 pick $1$ to $5$; any other value shows $2$.
     */
    public void setShowDataIndex(int index) {
        mShowDataIndex = index;
        // notifyDataSetChanged makes the spinner call textOf again for its rows, so the new field
        // shows without the data being set again.
        notifyDataSetChanged();
    }

    @Override
    protected String textOf(CommonData.DataBean bean) {
        switch (mShowDataIndex) {
            case 1:
                return bean.get$1$();
            case 3:
                return bean.get$3$();
            case 4:
                return bean.get$4$();
            case 5:
                return bean.get$5$();
            default:
                return bean.get$2$();
        }
    }
}
