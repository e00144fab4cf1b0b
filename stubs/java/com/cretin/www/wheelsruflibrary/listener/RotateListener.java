// Stand-in for the unserved library com.cretin.www.wheelsruflibrary, written for this app
// (only the members the app calls).
package com.cretin.www.wheelsruflibrary.listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface RotateListener {
    void rotating(ValueAnimator valueAnimator);

    void rotateBefore(ImageView goImg);

    void rotateEnd(int position, String des);
}
