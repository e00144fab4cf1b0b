/*
 * Shows a prize wheel built from MyApplication.clientInfo's choujiangresdetail entries, each with
 * a colour, a text and an image read from /sdcard/Pictures/, and spins it to a slot chosen by the
 * server. The wheel calls rotateBefore before a spin, which runs getData. The reply replaces
 * MyApplication.orderQuery's jp, and a positive bh starts the spin to that slot. When the spin
 * ends, the activity messages ParentActivity, shows a prompt or opens ZhongjianActivity depending
 * on getHad, and finishes.
 */
package com.example.meika.recycletest;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.cretin.www.wheelsruflibrary.listener.RotateListener;
import com.cretin.www.wheelsruflibrary.view.WheelSurfView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ChoujiangActivity extends Activity {
	WheelSurfView wheelSurfView;
	/**
	 * rotateEnd sets enable to false and over to true; the accessors expose both.
	 */
	boolean enable=true;
	boolean over=false;
	/**
	 * Wheel images are decoded from this directory, and downloadFile saves into it.
	 */
	String baseDir="/sdcard/Pictures/";
	/**
	 * Static, so it is built on the first onCreate in the process and reused after that.
	 */
	static ImageOptions imageOptions;
	
public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choujiang);
		// With no pending prize data there is nothing to spin for, so the activity closes before
		// the wheel is built.
		if( MyApplication.orderQuery==null|| MyApplication.orderQuery.getJp()==null){
			finish();
			return;
		}
		List<Integer> listColr=new ArrayList<>();
		List<String> listWz=new ArrayList<>();
		List<Bitmap> mListBitmap=new ArrayList<>();
		 // Each entry gives one slot: yanse "FF8800" becomes "#FF8800" for Color.parseColor, which
		 // throws on a malformed value. BitmapFactory.decodeFile returns null for a missing or
		 // undecodable file.
		 for (ClientInfo.ChoujiangresdetailBean ck : MyApplication.clientInfo.getChoujiangresdetail()) {
			listColr.add( Color.parseColor("#"+ck.getYanse()));
			listWz.add(ck.getWenzi());
			mListBitmap.add(BitmapFactory.decodeFile(baseDir+ck.getTupian()));
		}

		// The arrays keep list order, so slot i takes the colour, text and icon of entry i.
		String deses[]=listWz.toArray(new String[listWz.size()]);
		Integer colors[]=listColr.toArray(new Integer[listColr.size()]);

		if(deses.length==0){
			finish();
		}
		 mListBitmap = WheelSurfView.rotateBitmaps(mListBitmap);
		wheelSurfView=findViewById(R.id.wheelSurfView);
			WheelSurfView.Builder build=new WheelSurfView.Builder()
					.setmColors(colors)
					.setmDeses(deses)
					.setmIcons(mListBitmap)
					.setmType(1)
					.setmTypeNum(deses.length)
					.build();
			wheelSurfView.setConfig(build);
			wheelSurfView.setRotateListener(new RotateListener() {
				@Override
				public void rotating(ValueAnimator valueAnimator) {
					
				}

				@Override
				public void rotateBefore(ImageView goImg) {
                    getData();
				}

				@Override
				public void rotateEnd(int position, String des) {
					ChoujiangActivity.this.enable=false;
					over=true;
				    // Sent before the prompt and before the activity finishes.
				    MyApplication.ParentActivity.mHandler.sendEmptyMessage(8001);

					// When getHad is positive, a success prompt names the prize. Otherwise
					// ZhongjianActivity opens with the prize in "jiangpin"; starting it from the
					// application context needs FLAG_ACTIVITY_NEW_TASK.
					if( MyApplication.orderQuery.getJp().getHad()>0){
						MyApplication.promptDialog.showSuccessDelay("恭喜你获得奖品"+ MyApplication.orderQuery.getJp().getJp()+",请在公众号中申请兑换",1000);
					}else{
						Intent intent=new Intent(MyApplication.PubContent,ZhongjianActivity.class);
						intent.putExtra("jiangpin", MyApplication.orderQuery.getJp().getJp());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyApplication.PubContent.startActivity(intent);
					}
				    ChoujiangActivity.this.finish();
				}
			});
		if(imageOptions==null) {
			imageOptions =  new ImageOptions.Builder()

					.setFadeIn(true)
					.setCircular(true)      // 设置圆形显示.
					.setIgnoreGif(false)
					.setUseMemCache(true)
					.build();
		}
	}
void getChoujiangRes(){
	
}
	/**
	 * Posts dd (the order number) and z, then stores the parsed JpBean on orderQuery, replacing
	 * the previous jp.
	 */
	public void getData() {
		String url= MyApplication.OperaterWeb+"fudai_choujiang.php";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("dd", MyApplication.ParentActivity.m_Dingdanhao);
		params.addBodyParameter("z",MyApplication.Zdid);
		x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {
	        @Override
	        public void onSuccess(String result) {
				Gson gs = new Gson();
			 MyApplication.orderQuery.setJp( gs.fromJson(result, OrderQuery.JpBean.class));
					// A reply that parses to null is asked again after 1 s, with no retry limit. The
					// wait runs on a thread of its own, so the screen stays live.
					if(MyApplication.orderQuery.getJp()==null){
						new Thread() {
							@Override
							public void run() {
								MyApplication.sleep(Thread.currentThread(), 1000);
								getData();
							}
						}.start();
					}else
					if( Integer.parseInt(MyApplication.orderQuery.getJp().getBh())>0) {
						wheelSurfView.startRotate(Integer.parseInt( MyApplication.orderQuery.getJp().getBh()));
					}else{
						MyApplication.promptDialog.showWarn("抽奖失败");
						ChoujiangActivity.this.finish();
					}
					return;
	        }

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only a toast; no retry is made, so the wheel does not spin.
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * Kept so that a failed download can be requested again with the same url and path.
	 */
	String  downHtmlUrl,downHtmlSavePath;
	boolean downOver=false;
	public Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	String picName;
	/**
	 * Returns true only when the image is already on disk. Otherwise it starts a download and
	 * returns false, and downOver turns true when the download completes.
	 */
	boolean downloadFile( String tupian){
		String url= MyApplication.ResourceWeb+"imges/"+tupian;
		File file=new File(baseDir+tupian);
		downOver=false;
		if(file.exists()){
             downOver=true;
			return true;
		}
		downloadHtml(url,file.getPath());
		return false;
	}
	/**
	 * Records the url and path, returns true if the file exists, and otherwise starts a GET that
	 * saves to savePath and returns false at once.
	 */
	boolean downloadHtml(String url,String savePath) {
		downHtmlUrl = url;
		downHtmlSavePath = savePath;
		File file = new File(savePath);
		if (file.exists()) {
			downOver=true;
			return true;
		}
		RequestParams requestParams = new RequestParams(url);
		requestParams.setSaveFilePath(savePath);
		x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}

			@Override
			public void onSuccess(File result) {
				// The only place a finished network download sets downOver.
				downOver=true;
				MyLog.d("downfile", "ok");

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				MyLog.d("downerr", "下载失败，请检查网络和SD卡");
				// Requests again with the last stored url and path, with no delay or count.
				downloadHtml(downHtmlUrl, downHtmlSavePath);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				MyLog.d("downfile", "cancel");
			}

			@Override
			public void onFinished() {
				MyLog.d("downfile", "finish");
			}
		});
		return false;
	}


}
