// Stand-in for the unserved library com.cretin.www.wheelsruflibrary, written for this app
// (only the members the app calls). A wheel of coloured slices (slice 1 at the top, then
// clockwise) with a go button in the middle; startRotate(position) turns slice `position`
// (1-based) under the pointer at the top.
package com.cretin.www.wheelsruflibrary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cretin.www.wheelsruflibrary.listener.RotateListener;

import java.util.ArrayList;
import java.util.List;

public class WheelSurfView extends FrameLayout {
    private final ImageView goImg;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Builder config;
    private RotateListener rotateListener;
    private ValueAnimator animator;
    private float angle;

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        goImg = new ImageView(context);
        goImg.setImageBitmap(goBitmap((int) (90 * getResources().getDisplayMetrics().density)));
        addView(goImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        goImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rotateListener != null && (animator == null || !animator.isRunning())) {
                    rotateListener.rotateBefore(goImg);
                }
            }
        });
    }

    /** Turns icon i by the angle of slice i, so that drawn unturned on the wheel it faces outwards. */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> bitmaps) {
        List<Bitmap> rotated = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            if (b == null) {
                rotated.add(null);
                continue;
            }
            Matrix m = new Matrix();
            m.postRotate(i * 360f / bitmaps.size());
            rotated.add(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true));
        }
        return rotated;
    }

    public void setConfig(Builder config) {
        this.config = config;
        invalidate();
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void startRotate(final int position) {
        if (config == null || config.mTypeNum <= 0 || (animator != null && animator.isRunning())) return;
        float sweep = 360f / config.mTypeNum;
        animator = ValueAnimator.ofFloat(angle % 360, 360 * 5 - (position - 1) * sweep);
        animator.setDuration(5000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                angle = (Float) a.getAnimatedValue();
                invalidate();
                if (rotateListener != null) rotateListener.rotating(a);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (rotateListener != null) rotateListener.rotateEnd(position, config.mDeses[position - 1]);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null || config.mTypeNum <= 0) return;
        int n = config.mTypeNum;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float sweep = 360f / n;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < n; i++) {
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(config.mColors[i % config.mColors.length]);
            canvas.drawArc(rect, -90 - sweep / 2 + i * sweep, sweep, true, paint);
            Bitmap icon = config.mIcons != null && i < config.mIcons.size() ? config.mIcons.get(i) : null;
            if (icon != null) {
                double a = Math.toRadians(-90 + i * sweep);
                float ix = cx + (float) Math.cos(a) * r * 0.5f, iy = cy + (float) Math.sin(a) * r * 0.5f;
                float s = r * 0.15f / Math.max(icon.getWidth(), icon.getHeight());
                rect.set(ix - icon.getWidth() * s, iy - icon.getHeight() * s, ix + icon.getWidth() * s, iy + icon.getHeight() * s);
                canvas.drawBitmap(icon, null, rect, null);
            }
            if (config.mDeses != null && i < config.mDeses.length) {
                canvas.save();
                canvas.rotate(i * sweep, cx, cy);
                paint.setColor(Color.BLACK);
                paint.setTextSize(r / 10);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(config.mDeses[i], cx, cy - r * 0.75f, paint);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    /** The go button: a red disc with "抽奖" and a pointer at the top. */
    private static Bitmap goBitmap(int s) {
        Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.RED);
        Path pointer = new Path();
        pointer.moveTo(s / 2f, 0);
        pointer.lineTo(s * 0.62f, s * 0.3f);
        pointer.lineTo(s * 0.38f, s * 0.3f);
        pointer.close();
        c.drawPath(pointer, p);
        c.drawCircle(s / 2f, s / 2f, s * 0.3f, p);
        p.setColor(Color.WHITE);
        p.setTextSize(s * 0.18f);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText("抽奖", s / 2f, s / 2f + s * 0.06f, p);
        return b;
    }

    public static class Builder {
        private Integer[] mColors;
        private String[] mDeses;
        private List<Bitmap> mIcons;
        private int mType;
        private int mTypeNum;

        public Builder setmColors(Integer[] mColors) {
            this.mColors = mColors;
            return this;
        }

        public Builder setmDeses(String[] mDeses) {
            this.mDeses = mDeses;
            return this;
        }

        public Builder setmIcons(List<Bitmap> mIcons) {
            this.mIcons = mIcons;
            return this;
        }

        // Kept for the callers; this stand-in draws every type the same way.
        public Builder setmType(int mType) {
            this.mType = mType;
            return this;
        }

        public Builder setmTypeNum(int mTypeNum) {
            this.mTypeNum = mTypeNum;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
