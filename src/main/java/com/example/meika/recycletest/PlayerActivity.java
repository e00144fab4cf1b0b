/*
 * Wraps a VideoView inflated from activity_player and plays local files in a mode held in Kind.
 * Kind 1, the initial value, replays the clip cached for a PicButtonView. Kind 2 loops one file
 * named through setMovie(String). Kind 9 cycles the .mp4 entries of MyApplication.clientInfo for
 * one kind. Every path goes through startVideoView, and the completion listener reads Kind,
 * mMovieName and index to choose what plays next. Only the Context-only constructor attaches the
 * completion, error, prepared and touch listeners.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends FrameLayout {

	VideoView mVideoView = null ;
	PicButtonView mPicButtonView = null ;
	/**
	 * Empty means no fixed file; on completion below mode 9 an empty name replays the
	 * PicButtonView clip, and any other name restarts the current video.
	 */
	String mMovieName = "" ;
	List<ClientInfo.GuanggaoresBean> listMovie = new ArrayList<>() ;
	/**
	 * Position in listMovie of the file playing in mode 9.
	 */
	int index = 0 ;
	int Kind = 1 ;
	int donghuaJishu = 0 ;

	public PlayerActivity(@NonNull Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_player, this);

		if (mVideoView == null) {
			mVideoView = findViewById(R.id.vidoView);
		}

		mVideoView.setOnTouchListener(new btTouched());

		mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {

				// Modes 1 and 2 repeat, while mode 9 advances. With three entries and index 2, the
				// next completion sets index to 3, wraps it to 0 and plays the first file.
				if ( Kind < 9 ) {
					if ( "".equals(mMovieName) ) {
						donghuaJishu++ ;
						startVideoView(mPicButtonView.getMovieHuancunPath());
					}
					else {
						mVideoView.start();
					}
				}
				else {
					index++ ;
					if ( index >= listMovie.size() ) {
						index = 0 ;
					}
					try {
						mVideoView.stopPlayback();
						startVideoView("/sdcard/DCIM/" + listMovie.get(index).getName());
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Outside mode 9 an error restarts the PicButtonView clip; returning false leaves
				// the rest of the handling to VideoView.
				if ( Kind < 9 ) {
					play(mPicButtonView, 0);
				}
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Stretches the video to fill the view, but only until the first touch removes
				// this listener.
				mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			}
		});
	}

	private class btTouched implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis()  ;
			mVideoView.setOnPreparedListener(null);
			// A press toggles pause and play in modes 1 and 2. Every other event, including a move
			// or release in those modes and every event in mode 9, closes AdsActivity if it is
			// marked alive, and otherwise returns false so the touch is not consumed.
			if ( Kind == 1 && motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
				if ( mVideoView.isPlaying() ) {
					PlayerActivity.this.pause();
				}
				else {
					mVideoView.start();
				}
			}
			else if ( Kind == 2 && motionEvent.getAction() == MotionEvent.ACTION_DOWN ){
				if ( mVideoView.isPlaying() ) {
					PlayerActivity.this.pause();
				}
				else {
					mVideoView.start();
				}
			}
			else {
				if ( MyApplication.guanggaoActivityLiving ) {
					MyApplication.guanggaoActivityLiving = false ;
					AdsActivity.finishActivity();
				}
				else {
					return false ;
				}
			}
			return true;
		}

		/**
		 * Joins two ASCII hex digits into one byte by decoding each with an 0x prefix, shifting
		 * the first into the high nibble and XORing it with the second: '4' and 'a' give 0x40 ^
		 * 0x0a = 0x4a. A non-hex byte makes Byte.decode throw NumberFormatException.
		 */
		public byte  uniteBytes(byte src0, byte src1) {
			byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
			_b0 = (byte) (_b0 << 4);
			byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
			byte ret = (byte) (_b0 ^ _b1);
			return ret;
		}

		/**
		 * Returns null for null or empty input; otherwise it pairs characters left to right, so
		 * "4a1f" gives {0x4a, 0x1f} and an odd last character is dropped.
		 */
		public byte[] HexString2Bytes(String src) {
			byte[] ret ;
			if ( src == null || src.length() == 0 ) {
				return null ;
			}
			ret = new byte[src.length() / 2];
			byte[] tmp = src.getBytes();
			for(int i=0; i<tmp.length/2; i++) {
				ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
			}
			return ret;
		}
	}

	/**
	 * This constructor and the next two attach no listeners.
	 */
	public PlayerActivity(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_player, this);

		if (mVideoView == null) {
			mVideoView =  findViewById(R.id.vidoView);
		}
	}

	public PlayerActivity(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.activity_player, this);

		if (mVideoView == null) {
			mVideoView = findViewById(R.id.vidoView);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public PlayerActivity(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		LayoutInflater.from(context).inflate(R.layout.activity_player, this);
	}

	protected void play(PicButtonView picButtonView, int kind ) {
		if (mVideoView == null) {
			mVideoView = findViewById(R.id.vidoView);
		}

		mPicButtonView = picButtonView ;
		try {
			startVideoView(picButtonView.getMovieHuancunPath());
		}
		catch (Exception e) {

		}
	}

	public void rePlay() {
		if ( listMovie == null || listMovie.size() == 0 ) {
			return;
		}
		// Starting over at entry 0, so the next completion moves on to entry 1.
		index = 0 ;
		startVideoView("/sdcard/DCIM/" + listMovie.get(0).getName());
	}

	/**
	 * Appends each clientInfo entry with a matching kind and a name containing ".mp4", then starts
	 * the first. Kind becomes 9 and the view is shown even when nothing matches.
	 */
	public void play(int kind) {
		if (mVideoView == null) {
			mVideoView = findViewById(R.id.vidoView);
		}
		mVideoView.setZOrderOnTop(true);

		if ( MyApplication.clientInfo == null || MyApplication.clientInfo.getGuanggaores() == null ) {
			return  ;
		}

		for ( ClientInfo.GuanggaoresBean guanggaoresBean : MyApplication.clientInfo.getGuanggaores() ) {
			if ( guanggaoresBean.getKind() == kind && guanggaoresBean.getName().contains(".mp4") ) {
				listMovie.add( guanggaoresBean ) ;
			}
		}

		Kind = 9 ;
		mVideoView.setVisibility(View.VISIBLE);
		if ( listMovie == null || listMovie.size() == 0 ) {
			return;
		}
		startVideoView("/sdcard/DCIM/" + listMovie.get(0).getName());
	}

	/**
	 * A missing file is ignored before stopPlayback, so the current video keeps playing. Errors
	 * from setting or starting the video are logged to savelogs.php with code 899 and the path.
	 */
	public void startVideoView(String path) {
		Uri uri = Uri.parse(path);
		File file = new File(path);
		if ( !file.exists() ) {
			return;
		}
		try {
			mVideoView.stopPlayback();
			mVideoView.setVideoURI(uri);
			mVideoView.start();
		}
		catch (Exception e) {
			MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "899", "文件错误：" + path);
		}
	}

	public void setMovie(PicButtonView picButtonView ) {
		if ( picButtonView != null ) {
			mPicButtonView = picButtonView ;
			play(picButtonView, 1);
		}
	}

	public void setMovie(String movieName) {
		if ( movieName.equals("") ) {
			return;
		}
		mMovieName = movieName ;
		Kind = 2 ;
		startVideoView("/sdcard/DCIM/" + movieName);
	}

	/**
	 * After this only the two play methods look the VideoView up again; stop, pause and play()
	 * need it set.
	 */
	public void destroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.setOnCompletionListener(null);
			mVideoView.setOnPreparedListener(null);
			mVideoView.setOnTouchListener(null);
			mVideoView = null;
		}
	}

	public void setHeight(int height) {
		setViewSize(this, height);
	}

	public void stop () {
		mVideoView.stopPlayback();
	}

	public void pause() {
		mVideoView.pause();
	}

	public void play() {
		mVideoView.start();
	}

	/**
	 * Both overloads write into the existing LayoutParams, so the view must already have them, as
	 * it does once it is added to a parent.
	 */
	public static void setViewSize(View view, int width, int height){
		ViewGroup.LayoutParams layoutParamsVP = view.getLayoutParams();
		layoutParamsVP.width = width ;
		layoutParamsVP.height = height ;
		view.setLayoutParams(layoutParamsVP);
	}

	public static void setViewSize(View view, int height) {
		ViewGroup.LayoutParams layoutParamsVP = view.getLayoutParams();
		layoutParamsVP.width = ViewGroup.LayoutParams.MATCH_PARENT ;
		layoutParamsVP.height = height ;
		view.setLayoutParams(layoutParamsVP);
	}
}
