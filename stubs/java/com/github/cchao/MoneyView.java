// Stand-in for the unserved library com.github.cchao.MoneyView, written for this app
// (only the members the app calls): a TextView showing the amount after a ¥ sign.
package com.github.cchao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MoneyView extends TextView {

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoneyText(String money) {
        setText("¥" + money);
    }
}
