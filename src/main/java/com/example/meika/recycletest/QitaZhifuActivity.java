/*
 * Payment screen that shows a QR code and starts HuiyuanPay polls. The code encodes
 * MyApplication.Zdid, a marker held in mWords and the creation time, and its poll uses that time
 * as Dingdanhao with PayKind 1. A typed code instead starts a PayKind 3 poll with the code as
 * Dingdanhao. onCreate registers the screen in MyApplication.qitaZhifuActivity and ends by
 * clicking the jifen button, which starts the first poll. MyApplication.checkHuiyuanBuy gates new
 * PayKind 1 polls, and each new poll stops the previous one.
 */
package com.example.meika.recycletest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xnumberkeyboard.android.XNumberKeyboardView;

import me.leefeng.promptlibrary.PromptDialog;

public class QitaZhifuActivity extends Activity implements XNumberKeyboardView.IOnKeyboardListener {

	XNumberKeyboardView keyboardView;
	RadioButton radioButtonDuihuanma ;
	RadioButton radioButtonChongzhi ;
	RadioButton radioButtonJifen ;
	TextView textViewQueding ;
	TextView textViewExit ;
	TextView textViewZhuyi ;
	EditText editText ;
	ImageView imageView ;
	LinearLayout duihuanLinear ;

	/**
	 * Uptime at creation, shared by every QR code and PayKind 1 poll of this screen so that they
	 * all name the same order.
	 */
	long timestamp=0 ;
	/**
	 * Marker placed between Zdid and timestamp in the QR text; when it is empty, a click draws no
	 * QR and starts no poll.
	 */
	String mWords = "" ;
	HuiyuanPay huiyuanPayDuihuan ;
	HuiyuanPay huiyuanPayJifen ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qita_zhifu);
		timestamp = SystemClock.uptimeMillis() ;
		MyApplication.promptDialog = new PromptDialog(this) ;
		radioButtonDuihuanma = findViewById(R.id.radioButtonDuihuanma);
		radioButtonChongzhi = findViewById(R.id.radioButtonChongzhi);
		radioButtonJifen = findViewById(R.id.radioButtonJifen);
		textViewQueding = findViewById(R.id.quedingTextView);
		textViewExit = findViewById(R.id.exit);
		textViewZhuyi = findViewById(R.id.zhuyi);
		duihuanLinear = findViewById(R.id.duihuanLinear);

		radioButtonDuihuanma.setOnClickListener(new ButtonListener());
		radioButtonJifen.setOnClickListener(new ButtonListener());
		textViewQueding.setOnClickListener(new ButtonListener());
		textViewExit.setOnClickListener(new ButtonListener());

		radioButtonChongzhi.setVisibility(View.GONE);
		textViewZhuyi.setVisibility(View.GONE);

		imageView = findViewById(R.id.imageView);
		editText = findViewById(R.id.duihuanEdit);
		keyboardView = findViewById(R.id.view_keyboard);
		keyboardView.setIOnKeyboardListener(this);
		MyApplication.qitaZhifuActivity = this ;
		mWords = "^jifen^" ;
		duihuanLinear.setVisibility(View.GONE);

		// With Zdid "A1" and timestamp 12345 the QR text is "A1^jifen^12345"; the image stays
		// hidden until the jifen click shows it.
		Bitmap bmp = QrCodeUtils.createQRImage(MyApplication.Zdid + mWords + timestamp, 300, 300 );
		imageView.setImageBitmap(bmp);
		imageView.setVisibility(View.GONE);
		// The flag is still true if the previous screen did not clear it. In that case a jifen
		// HuiyuanPay starts here; the click below stops it before it starts its own.
		if ( MyApplication.checkHuiyuanBuy ) {
			if (huiyuanPayDuihuan != null) {
				huiyuanPayDuihuan.Stop = true ;
			}
			huiyuanPayJifen = new HuiyuanPay();
			huiyuanPayJifen.Dingdanhao = "" + timestamp;
			huiyuanPayJifen.PayKind = 1;
			huiyuanPayJifen.run();
		}

		MyApplication.checkHuiyuanBuy = true ;
		// Hiding the button does not stop the click below, because performClick still runs the
		// listener, so the jifen QR and poll start either way.
		if ( PicButtonView.buyMaxCount <= 0 ) {
			radioButtonJifen.setVisibility(View.GONE);
		}
		radioButtonDuihuanma.setVisibility(View.GONE);

		radioButtonJifen.setChecked(true);
		radioButtonJifen.performClick();
		textViewZhuyi.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.checkHuiyuanBuy = false ;
		// The screen's polls end with it.
		if ( huiyuanPayJifen != null ) {
			huiyuanPayJifen.Stop = true ;
		}
		if ( huiyuanPayDuihuan != null ) {
			huiyuanPayDuihuan.Stop = true ;
		}
		// The reference is cleared only if it still points here, so a newer instance that
		// registered itself keeps its entry.
		if ( MyApplication.qitaZhifuActivity == this ) {
			MyApplication.qitaZhifuActivity = null ;
		}
	}

	@Override
	public void onInsertKeyEvent(String s) {
		editText.append(s);
	}

	@Override
	public void onDeleteKeyEvent() {
		// Removes the last character; on an empty field start is -1 and nothing changes.
		int start = editText.length() - 1;
		if (start >= 0) {
			editText.getText().delete(start, start + 1);
		}
	}

	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Each case only sets mWords and visibility; the code after the switch acts on
				// mWords.
				case R.id.radioButtonJifen:
					mWords = "^jifen^" ;
					duihuanLinear.setVisibility(View.GONE);
					textViewExit.setVisibility(View.INVISIBLE);
					MyApplication.checkHuiyuanBuy = true ;
					imageView.setVisibility(View.VISIBLE);
					textViewZhuyi.setVisibility(View.VISIBLE);
					break ;
				case R.id.radioButtonChongzhi:
					mWords = "^chongzhi^" ;

					editText.setVisibility(View.GONE);
					MyApplication.checkHuiyuanBuy = true ;
					break ;
				case R.id.radioButtonDuihuanma:
					mWords = "" ;
					MyApplication.checkHuiyuanBuy = true ;
					duihuanLinear.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					textViewExit.setVisibility(View.VISIBLE);
					textViewZhuyi.setVisibility(View.GONE);

					editText.setVisibility(View.VISIBLE);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					break ;
				// Confirm takes the typed-code path, and the check after the switch warns and
				// returns if the field is empty.
				case R.id.quedingTextView:
					mWords = "^duihuanma^";
					MyApplication.checkHuiyuanBuy = true ;
					if ( !"^duihuanma^".equals(mWords) ) {
						textViewQueding.setVisibility(View.INVISIBLE);
						textViewExit.setVisibility(View.VISIBLE);
					}
					break ;
				// Exit clears the flag before finishing, so the code after the switch only redraws
				// the QR for the current mWords and starts no poll.
				case R.id.exit:
					MyApplication.checkHuiyuanBuy = false ;
					MyApplication.ParentActivity.mHandler.sendEmptyMessage(101);
					QitaZhifuActivity.this.finish();
					break ;
				default:
					break ;
			}

			// The duihuanma radio leaves mWords empty and stops here, showing only the input
			// field.
			if ( "".equals(mWords) ) return ;
			String qrcode = MyApplication.Zdid + mWords + timestamp ;
			if ( "^duihuanma^".equals(mWords) ) {
				String txt = editText.getText().toString() ;
				if ( txt == null || "".equals(txt) ) {
					MyApplication.promptDialog.showWarn("请输入兑换码") ;
					return ;
				}

				// The jifen poll is stopped before the code poll starts, so one poll runs at a
				// time.
				if ( huiyuanPayJifen != null ) {
					huiyuanPayJifen.Stop = true ;
				}
				huiyuanPayDuihuan = new HuiyuanPay() ;
				huiyuanPayDuihuan.Dingdanhao = txt ;
				huiyuanPayDuihuan.PayKind = 3 ;
				huiyuanPayDuihuan.run();
			}
			else {
				Bitmap bmp  = QrCodeUtils.createQRImage(qrcode, 300, 300 );
				imageView.setImageBitmap(bmp);

				// Any non-empty marker other than ^duihuanma^, such as ^chongzhi^, reaches here
				// and starts a PayKind 1 poll.
				if ( MyApplication.checkHuiyuanBuy ) {
					if ( huiyuanPayDuihuan != null ) {
						huiyuanPayDuihuan.Stop = true;
					}
					// A jifen poll already running for this screen is stopped, so only one polls.
					if ( huiyuanPayJifen != null ) {
						huiyuanPayJifen.Stop = true;
					}
					huiyuanPayJifen = new HuiyuanPay() ;
					huiyuanPayJifen.Dingdanhao = timestamp + "" ;
					huiyuanPayJifen.PayKind = 1 ;
					huiyuanPayJifen.run();

				}
			}
		}
	}
}
