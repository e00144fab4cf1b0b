/*
 * Frame holding a QR image and a text line from qr_layout. init must run after setpView, because
 * it looks up both child views and adds this frame, hidden, to pView. setImageBitmap and setText
 * rely on those lookups.
 */
package com.example.meika.recycletest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QrView extends FrameLayout {

	ImageView QrImgView ;
	TextView textView ;
	LinearLayout pView ;

	public LinearLayout getpView() {
		return pView;
	}

	public void setpView(LinearLayout pView) {
		this.pView = pView;
	}

	public QrView(@NonNull Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.qr_layout, this);
	}

	public void setImageBitmap(Bitmap bmp) {
		QrImgView.setImageBitmap(bmp);
	}

	@SuppressLint("ResourceType")
	public void init() {
		textView = findViewById(R.id.textShengyu);

		QrImgView = findViewById(R.id.qrImgView);

		// Starts with a code for the text "test", sized to 200 by 200 through
		// MyApplication.setViewSize, until setImageBitmap replaces it.
		Bitmap bitmap = QrCodeUtils.createQRImage("test", 300, 300);
		QrImgView.setImageBitmap(bitmap);
		QrImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		QrImgView.setPadding(-5, -15, 0, 0 );
		MyApplication.setViewSize(QrImgView, 200, 200) ;

		pView.addView(this);
		this.setVisibility(View.GONE);
	}

	public void setText(String s) {
		textView.setText(s);
	}
}
