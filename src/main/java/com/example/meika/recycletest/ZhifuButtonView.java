/*
 * A payment-method button: an image and a title inside a coloured layout, with state shared
 * through static fields. A click is dropped while the static lock is set, and also when
 * PicButtonView.buyMaxCount is not positive, which clears the lock. Otherwise the click sets the
 * lock, turns this button dark green and returns the previously clicked button to this button's
 * old colour. It then calls ParentActivity.BeforeZhifu with paykind. The picture is bound from
 * /sdcard/Pictures/ when the file exists; otherwise it is fetched from MyApplication.ResourceWeb
 * and copied there for later calls.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ZhifuButtonView extends FrameLayout {

    public String RootPath;
    public String Title;
    private ImageView mPicBtn;
    private TextView mTitle;
    /**
     * Last clicked button; it is static, so the highlight moves between instances.
     */
    static ZhifuButtonView mPreZhifuButtonView = null;
    ZhifuButtonView mThisZhifuButtonView = null;
    /**
     * ZhifuView.resetColor restores this colour. Only the one-argument constructor sets it, so
     * instances from the two-argument constructor keep 0, which is fully transparent.
     */
    public int transparentColor;
    String mTitleChar = "";
    View mZfLayout;
    /**
     * Built by the first two-argument constructor and then shared. The one-argument constructor
     * never builds it, so it stays null until a two-argument instance exists.
     */
    static ImageOptions imageOptions ;

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean isLocked) {
         locked = isLocked;
    }

    /**
     * One lock for all instances; ZhifuActivity also sets it once a QR code is drawn.
     */
    static boolean locked;

    int paykind = 1;

    public int getPaykind() {
        return paykind;
    }

    public void setPaykind(int paykind) {
        this.paykind = paykind;
    }

    public void setRootPath(String rootPath) {
        File path = Environment.getExternalStorageDirectory();
        // For example, "Pictures" gives the external storage path followed by "/Pictures".
        RootPath = path.getPath()+"/"+rootPath;
    }





    public ZhifuButtonView(Context context) {
        super(context,null);
        mThisZhifuButtonView = this;
        LayoutInflater.from(context).inflate(R.layout.zhifu_button,this);
        mPicBtn= findViewById(R.id.pic_zhifubtn);
        mTitle = findViewById(R.id.zhifutitle);
        mZfLayout = findViewById(R.id.zflayout);
        setRootPath("Pictures");
        mPicBtn.setOnClickListener(new ZhifuButtonView.btListener());
        mTitle.setOnClickListener(new ZhifuButtonView.btListener());
        transparentColor = getColor();
    }

    public ZhifuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThisZhifuButtonView = this;
        LayoutInflater.from(context).inflate(R.layout.zhifu_button,this);
        mPicBtn= findViewById(R.id.pic_zhifubtn);
        mTitle = findViewById(R.id.zhifutitle);
        // mZfLayout is what SetColor and getColor use.
        mZfLayout = findViewById(R.id.zflayout);
        setRootPath("Pictures");
        mPicBtn.setOnClickListener(new ZhifuButtonView.btListener());
        mTitle.setOnClickListener(new ZhifuButtonView.btListener());

        if(imageOptions==null){
            imageOptions = new ImageOptions.Builder()
                    .setFadeIn(true)//渐显
                    .setCircular(true)//是否设置为圆形
                    .setIgnoreGif(false)//是否忽略gif图片

                    .setUseMemCache(true)//设置使用内存缓存
                    .build();
        }

    }

    public void setTitle(String title){
        mTitleChar = title;
        mTitle.setText(title);

    }

    String picName;
    String baseDir = "/sdcard/Pictures/";
    public void setPicture(int pic) {
        setPicture(pic,"jpg");

    }

    public void setPicture(String pic) {
        picName = pic;
        File file = new File(baseDir+picName);
        // A copy already in baseDir is bound straight away without any network request.
        if(file.exists()){
           //如果存在
            x.image().bind(mPicBtn, file.getPath(), imageOptions);

        }else{
            // Otherwise the file is fetched from the "imges/" folder of ResourceWeb. A cache hit
            // and a fresh download both bind it and copy it into baseDir, so the next call with
            // the same name takes the local branch. On a failed load the image stays as it was.
            String path = MyApplication.ResourceWeb+"imges/"+pic;
            x.image().loadFile(path, imageOptions, new Callback.CacheCallback<File>() {

                @Override
                public boolean onCache(File result) {
                    //命中缓存后的回调
                    MyLog.i("huancun", "缓冲成功"+ result.getName() + "路径为" + result.getPath());
                    x.image().bind(mPicBtn, result.getPath(), imageOptions);
                    //将此文件保存到sdcard上
                    MyApplication.CopySdcardFile(result.getPath(),baseDir+pic);
                    return true;
                }

                @Override
                public void onSuccess(File result) {

                    MyLog.d("XUtilsActivity", "文件成功:缓冲成功" + result.getName() + "路径为" + result.getPath());
                    x.image().bind(mPicBtn, result.getPath(), imageOptions);
                    //将此文件保存到sdcard上
                    MyApplication.CopySdcardFile(result.getPath(),baseDir+pic);

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    /**
     * Joins the id and the extension; for example, 12 and "jpg" give "12.jpg". setPicture(int)
     * always uses "jpg".
     */
    public void setPicture(int pic,String kind) {
        setPicture(pic+"."+kind);

    }

    public void SetColor(String colorStr){
        try{
            // An unparsable string makes parseColor throw. The exception is swallowed and the
            // background stays unchanged.
            mZfLayout.setBackgroundColor(Color.parseColor(colorStr));
        }
        catch (Exception e){

        }
    }

    public void SetColor(int colorStr){
        try{
            mZfLayout.setBackgroundColor(colorStr);
        }
        catch (Exception e){
        }
    }

    public int getColor() {
        Drawable background = mZfLayout.getBackground();
        // A background of another drawable type throws ClassCastException here. With no background
        // the method returns -1, which as an ARGB int is opaque white.
        ColorDrawable colorDrawable = (ColorDrawable) background;
            if (colorDrawable != null) {
                return colorDrawable.getColor();
            }
        return  -1;
    }

    /**
     * Call setTitle first so the title width is counted. With width 80 and a title measuring 40,
     * the view becomes 120 x 80.
     */
    public void setSize(int width){
        setViewSize(mPicBtn,width,width);
        //获取text的大小
        TextPaint textPaint = mTitle.getPaint();
        float textPaintWidth = textPaint.measureText(mTitleChar); //文字宽度

        setViewSize(this,(int)textPaintWidth+width,width);
    }

    public  void setSize(int picWidth,int picHeight){
        setViewSize(mPicBtn,picWidth,picHeight);
    }

    /**
     * v must already have layout params; before it does, getLayoutParams returns null and the
     * field writes below throw.
     */
    public static void setViewSize(View v,int width,int height)
    {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }


     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
     // Children are measured with height mode UNSPECIFIED, so they take their full desired height
     // rather than being capped by the parent. Width is passed on unchanged.
     int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
     super.onMeasure(widthMeasureSpec, expandSpec);
  }

    private class btListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(ZhifuButtonView.isLocked()){
                return;
            }
            // With nothing left to buy, the click is dropped and the shared lock is cleared.
            if(PicButtonView.buyMaxCount<=0){
                ZhifuButtonView.setLocked(false);
                return;
            }
            ZhifuButtonView.setLocked(true);
            MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();
            //将背景色变成绿色
            if(mPreZhifuButtonView==null){
                mThisZhifuButtonView.SetColor("#006400");
            }else{
                if(mPreZhifuButtonView!=mThisZhifuButtonView){
                    // The previous button takes this button's colour before this one turns green,
                    // which returns it to the unselected background. Clicking the same button
                    // again changes no colours.
                    mPreZhifuButtonView.SetColor(mThisZhifuButtonView.getColor());
                    mThisZhifuButtonView.SetColor("#006400");
                }
            }
            mPreZhifuButtonView  = mThisZhifuButtonView;
            MyApplication.ParentActivity.BeforeZhifu(paykind);
            }




    }

}
