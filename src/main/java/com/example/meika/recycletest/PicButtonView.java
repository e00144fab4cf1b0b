/*
 * A FrameLayout tile that shows one product: its picture, name, original and current MoneyView
 * prices, and a count label with plus and minus controls. A touch records where the press landed.
 * The click that follows then lowers or raises Shuliang, depending on whether the press was in the
 * left or right half. The separate plus and minus views do the same. Static fields shared by every
 * tile hold the last tapped tile, the running purchase total checked against mMaxCount, the shared
 * ImageOptions and a bottom FrameLayout. addShuliang, subShuliang and init all finish through
 * setShuliang, which updates the label and calls MyApplication.ParentActivity.Huizong with this
 * tile.
 */
package com.example.meika.recycletest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.cchao.MoneyView;

import java.io.File;
import java.math.BigDecimal;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

//创建1个产品视图,及绑定点击的处理

public class PicButtonView extends FrameLayout {
    private ImageView mPicBtn;  //图片按钮
    private TextView mTitle;  //附加显示文字
    /**
     * Static, so every tile shares one slot: each constructor overwrites it with the bottom area
     * of the tile built last, and onDestroy sets it to null.
     */
    static FrameLayout mButtomFl;  //底部定义,选择按钮的下部
    PicButtonView mThisPicButtonView = null;  //本按钮
    /**
     * btListener compares this single shared slot with mThisPicButtonView to tell three cases
     * apart: a first tap, a repeat tap on the same tile, or a tap that moves from another tile.
     */
    static PicButtonView mPrePicButtonView = null;  //用来记录上次点击的图片按钮

    int mMaxCount = 5;  //每次最多购买5个
    /**
     * Counts units across all tiles: addShuliang adds one and subShuliang removes one. With
     * mMaxCount 5, three units on one tile plus two on another block any further add on every tile
     * until some are removed or init runs.
     */
    static int buyMaxCount = 0;  //购买计数,用来确定剩余可购买数量

    public String mDuihuanma = ""; //对应的兑换码
    /**
     * Written by btTouched on ACTION_DOWN, before the click listener fires; btListener reads only
     * clickedX, to pick a half of the tile.
     */
    float clickedX = 0;  //按钮上一次的xy值
    float clickedY = 0;

    //添加+-号
    TextView mJian;
    TextView mJia;

    /**
     * Read as a percentage of oldJiage: 100 hides the original price, and any other value scales
     * it and shows both prices.
     */
    int zhekou = 0;  //折扣,100即无折扣
    public int tongdaoId = 0;  //对应的通道号,默认为0

    //设置文件路径
    public String RootPath;
    String picName;  //图片名称
    String movieName;  //动画名称
    String movieHuancunPath = "";  //动画路径
    String baseDir = "/sdcard/Pictures/";  //图片文件路径
    /**
     * Becomes true once setPicture has bound a local file, or when the download callback reaches
     * onFinished.
     */
    boolean ready = false;  //图片准备完毕参数

    public void setFocus(){

   }  //保留空函数,无效

    /**
     * doInBackground returns null straight away, so the task's only effect is to run show3D on the
     * UI thread once it completes.
     */
    class ShowMovieTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        ShowMovieTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            show3D();
        }
    }  //动画显示任务,完成后显示三维动画

    int oldShuliang = 0;
    public int Shuliang = 0; //玩具数量,用来进行兑币等
    public int Kucun = 6;//玩具库存数量
    public String HuowuName; //玩具名称

    //定义成static可以避免重复创建
    static ImageOptions imageOptions =null;  //图片显示区域
    TextView mHuowuName;  //每个对应的文字
    MoneyView mOldJiage,mNowJiage; //金额文字,一个原价一个现价

    //用于3D显示的数值定义
    int comId,cengid,huowuId,rongliang;

    float oldJiage,nowJiage; //三维动画产品的价格

    public int getCengid() {
        return cengid;
    }

    public void setCengid(int cengid) {
        this.cengid = cengid;
    }

    public int getComId() {
        return comId;
    }

    public void setComId(int comId) {
        this.comId = comId;
    }

    public float getNowJiage() {
        return nowJiage;
    }

    public void setNowJiage(float nowJiage) {
        this.nowJiage=nowJiage;
        // The float is turned into text by string concatenation, so 12.5f is shown as "12.5".
        mNowJiage.setMoneyText(""+nowJiage);
    }

    public String getMovieHuancunPath() {
        return movieHuancunPath;
    }

    public void setMovieHuancunPath(String movieHuancunPath) {
        this.movieHuancunPath = movieHuancunPath;
    }

    public int getRongliang() {
        return rongliang;
    }

    public void setRongliang(int rongliang) {
        this.rongliang = rongliang;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
        // show3D treats an empty movieHuancunPath as "no movie", so any name set here enables it.
        setMovieHuancunPath("/sdcard/Movies/"+movieName);
    }

    public static PicButtonView getmPrePicButtonView() {
        return mPrePicButtonView;
    }

    public static void setmPrePicButtonView(PicButtonView mPrePicButtonView) {
        PicButtonView.mPrePicButtonView = mPrePicButtonView;
    }

    public int getHuowuId() {
        return huowuId;
    }

    public void setHuowuId(int huowuId) {
        this.huowuId = huowuId;
    }

    public int getShuliang(){return Shuliang;}

    public int getKucun() {
        return Kucun;
    }

    //设置库存量,库存为1或以下的时候,上报对应的缺货日志
    public void setKucun(int kucun) {
        clearAnimation();
        this.Kucun = kucun;
        // At exactly 1 it posts "即将缺货"; at 0 or below it posts "缺货". Both go to savelogs.php with
        // the fixed "alarm" and "09" arguments.
        if(kucun<=1){
            String info="缺货";
            if(kucun==1)
                info="即将缺货";
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php","alarm","09",info);
        }
        invalidate();
    }




    //设置通道号
    public int getTongdaoId() {
        return tongdaoId;
    }
    public void setTongdaoId(int tongdaoId) {
        this.tongdaoId = tongdaoId;
    }

    //设置产品名称
    public void setHuowuName(String huowuName) {
        HuowuName = huowuName;
        mHuowuName.setText(huowuName);
    }

    //获取原价
    public float getOldJiage() {
        return oldJiage;
    }

    //设置原价
    public void setOldJiage(float oldJiage) {
        this.oldJiage = oldJiage;
        mOldJiage.setMoneyText(""+oldJiage);
    }

    public int getZhekou() {
        return zhekou;
    }

    public void setZhekou(int zhekou) {  //打折
        this.zhekou = zhekou;
        // Reads oldJiage, so setOldJiage must run before this method; with 100 the current price
        // equals oldJiage unchanged.
        if(zhekou==100){  //无折扣
            mOldJiage.setVisibility(View.GONE);  //原价隐藏
            setNowJiage(oldJiage * zhekou / 100);
        }
        else {  //有折扣
            setViewSize(mOldJiage,this.getWidth()/2,mOldJiage.getHeight());
            // The BigDecimal is built from the float's binary value, then rounded HALF_UP to two
            // places. For example, oldJiage 2.5 and zhekou 85 give 212.5 / 100 = 2.125, which is
            // shown as 2.13.
            BigDecimal bg3 = new BigDecimal(oldJiage * zhekou / 100);
            float f3 = bg3.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            setNowJiage(f3);
            mOldJiage.setVisibility(View.VISIBLE);
            mNowJiage.setVisibility(View.VISIBLE);
            // Type 2 turns on strike-through on the original price.
            setFontStyle(mOldJiage, 2);
            LinearLayout.LayoutParams rl1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mOldJiage.setLayoutParams(rl1);
        }
    }

    public PicButtonView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.pic_button, this);
        setRootPath("Pictures");
        mPicBtn = findViewById(R.id.pic_btn);
        mTitle = findViewById(R.id.pic_title);
        mButtomFl = findViewById(R.id.buttomFL);
        mPicBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public PicButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives the inner listener classes a reference to this tile that they can compare with the
        // static mPrePicButtonView.
        mThisPicButtonView = this;
        LayoutInflater.from(context).inflate(R.layout.pic_button, this);
        mPicBtn = findViewById(R.id.pic_btn);
        mTitle = findViewById(R.id.pic_title);
        mJian=findViewById(R.id.jian);
        mJia=findViewById(R.id.jia);
        mHuowuName = findViewById(R.id.huowuName);
        mOldJiage=findViewById(R.id.pic_oldPrice);
        mNowJiage=findViewById(R.id.pic_nowPrice);
        setRootPath("Pictures");
        mPicBtn.setOnClickListener(new btListener());
        mJia.setOnClickListener(new addListener());
        mJian.setOnClickListener(new subListener());
        mPicBtn.setOnTouchListener(new btTouched());
        mHuowuName.setSelected(true);
        mButtomFl = findViewById(R.id.buttomFL);
        // setSize subtracts the same ViewHeight.picButtonTextLinearHeight from the picture, so the
        // picture and the bottom area together fill the tile.
        MyApplication.setViewSize(mButtomFl,ViewHeight.picButtonTextLinearHeight);  //加载定义文字空间大小
        // Built once by the first tile constructed and then reused by every tile's image loads.
        if (imageOptions == null) imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)// 设置图片显示淡入淡出的动画.
                .setSquare(true)// 设置图片正方形显示.
                .setIgnoreGif(false)// 是否忽略GIF格式的图片.
                .setUseMemCache(true)// 设置使用内存加速.
                .build();
    }

    //侦听
    private class btListener implements OnClickListener {
        public void onClick(View v) {

            // Taps are dropped while ZhifuButtonView reports a lock.
            if(ZhifuButtonView.isLocked())return;
                // First tap since init: open this panel. In 3D mode the count stays as it is,
                // because ShowPanel starts the movie instead.
                if(mPrePicButtonView == null){
                    //设置为首选,并显示mJian,Jia
                    ShowPanel(true);
                    if(!MyApplication.IsShow3D) {             //IsShow3D为显示设定
                        // Example: on a 200-pixel-wide tile, a press at x = 150 is in the right
                        // half, so one unit is added if Shuliang is still below Kucun.
                        if (clickedX < getWidth() / 2) {
                            //减掉
                            if (Shuliang > 0) {
                                subShuliang();
                            }
                        } else {
                            //加上
                            if (Shuliang < Kucun) {  //库存判定
                                addShuliang();
                            }
                        }
                    }
                }
                else if(mPrePicButtonView == mThisPicButtonView){
                    //点中自己
                    if(clickedX<getWidth()/2)
                    {
                        //减掉
                        if(Shuliang>0) {
                            subShuliang();
                        }
                    }
                    else
                    {
                        //加上
                        if(Shuliang<Kucun) {  //库存数大于当前设定数量,执行此功能
                            addShuliang();
                        }
                    }
                }
                else {
                    //隐藏上次按钮的面板
                    ShowPanel(true);
                    // Switching tiles closes the previous panel. If that tile has Kucun 0, closing
                    // it also restores its picture and name.
                    mPrePicButtonView.ShowPanel(false);
                    if(!MyApplication.IsShow3D) {             //IsShow3D为显示设定
                        if (clickedX < getWidth() / 2) {
                            //减掉
                            if (Shuliang > 0) {
                                subShuliang();
                            }
                        } else {
                            //加上
                            if (Shuliang < Kucun) {  //库存判定
                                addShuliang();
                            }
                        }
                    }
                }
                // Recorded only after the previous tile's panel is closed, so the next tap
                // compares against this tile.
                mPrePicButtonView =  mThisPicButtonView;
                // Restarts the idle timer kept by the parent activity.
                MyApplication.ParentActivity.mActiveTime = SystemClock.uptimeMillis();  //空闲时间从此刻开始计算
        }
    } //按钮侦听,用来显示下部按钮

    /**
     * The view must already have LayoutParams, which holds for views inflated from a layout.
     */
    public static void setViewSize(View view,int w,int h){ViewGroup.LayoutParams params = view.getLayoutParams(); params.width=w; params.height=h;view.setLayoutParams(params);}

    private class btTouched implements View.OnTouchListener{
        public boolean onTouch(View v,MotionEvent event){
            if(!MyApplication.ready)return false;
            //防止切换过度快捷切换按钮切换模式
            if(ZhifuButtonView.isLocked())return false;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                clickedX = event.getX();
                clickedY = event.getY();
            }
            // Returning false lets the same touch go on to produce the click that btListener
            // handles.
            return false;
        }
    }  //判断触控状态

    private class addListener implements OnClickListener{
        public void onClick(View v){
            if(!MyApplication.ready)return;
            if(ZhifuButtonView.isLocked())return;
                // A quick stock check; addShuliang repeats it and also applies the shared cap.
                if(Shuliang < Kucun) {
                    addShuliang();

                }
        }
    } //增加产品数量时回调触发事件

    private class subListener implements OnClickListener{
        public void onClick(View v) {
            if(!MyApplication.ready)return;
            if(ZhifuButtonView.isLocked())return;
                if(Shuliang>0)
                    subShuliang();
        }
    } //递减产品数量时回调事件

    public void setPicture(int picture) {
        setPicture(picture+"");
    }

    public String getPicName() {
        return picName;
    }

    /**
     * Looks in baseDir first. If the file is missing, xUtils downloads ResourceWeb + "imges/" +
     * name, binds the result and copies it into baseDir, so the next call for the same name loads
     * from disk.
     */
    public void setPicture(String picture) {
        picName=picture;
        File mFile=new File(baseDir+picName);
        if(mFile.exists()){
            ready = true;
            x.image().bind(mPicBtn, mFile.getPath(), imageOptions);
        }
        else {
            String path=MyApplication.ResourceWeb+"imges/"+picture;
            x.image().loadFile(path, imageOptions,new Callback.CacheCallback<File>() {
                @Override
                public boolean onCache(File result) {
                    MyLog.i("huancun", "缓冲成功"+result.getName()+"路径为"+result.getPath());
                    x.image().bind(mPicBtn, result.getPath(), imageOptions);
                    MyApplication.CopySdcardFile(result.getPath(),baseDir+picture);
                    return true;
                }
                @Override
                public void onSuccess(File result) {
                    MyLog.d("XUtilsActivity", "文件成功:缓冲成功"+result.getName()+"路径为"+result.getPath());
                    // 使用文件路径绑定图片
                    x.image().bind(mPicBtn, result.getPath(), imageOptions);
                    MyApplication.CopySdcardFile(result.getPath(),baseDir+picture);
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyLog.d("downpic",picName+"error");
                }
                @Override
                public void onCancelled(CancelledException cex) {
                    MyLog.d("downpic",picName+"Cancelled");
                }
                @Override
                public void onFinished() {
                    // ready is set here rather than in onSuccess, so it also turns true after a
                    // download that ends in error or cancel.
                    ready = true;
                    MyLog.d("downpic",picName+"Finished");
                }
            });
        }

    }

    public void setPicture(int picture, String kind) {
        // For example, setPicture(12, "png") looks for "12.png".
        setPicture(picture+"."+kind);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    } //设置按钮文字

    /**
     * Does not change buyMaxCount; only addShuliang, subShuliang and init do. Needs
     * MyApplication.ParentActivity to be set, because Huizong is called on every change.
     */
    public void setShuliang(int Liang) {
        clearAnimation();
        this.Shuliang = Liang;
        if(Liang>0){
            // The count is padded with a space on each side, and the label is left empty at 0.
            mTitle.setText(" "+Liang+" ");
        }
        else {
            mTitle.setText("");
        }

        MyApplication.ParentActivity.Huizong(this);  //统计金额
        invalidate();
    }

    public void addShuliang() {
        //非最大购买数量判断
        if(buyMaxCount >= mMaxCount){
            //超过最大购买数量
            MyApplication.promptDialog.showWarn("每次最多购买"+mMaxCount+"个");
            return;
        }
        // Saved before the stock check, so it changes even when the add is refused for lack of
        // stock.
        oldShuliang = Shuliang;
        //判断是否有库存
        if(Shuliang >=getKucun()){
            return;
        }
                Shuliang++;
                buyMaxCount++;
                setShuliang(Shuliang);
    } //更新数据

    public void subShuliang() {
        oldShuliang = Shuliang;
            // The guard stops both counters from going below zero. setShuliang still runs at zero,
            // so Huizong is called again.
            if (Shuliang > 0) {
                Shuliang--;
                buyMaxCount--;
            }
            setShuliang(Shuliang);
    } //更新数据

    public void setSize(int Width, int Height) {
        // Adds one pixel to the picture: with Height 300 and a bottom area of 60, the picture gets
        // 241.
        int xiuzheng=1;
        setViewSize(mPicBtn,Width,Height-ViewHeight.picButtonTextLinearHeight+xiuzheng);
    }

    public void ShowPanel(boolean isShow) {
        if(isShow) {
            //判断库存
            if(this.getKucun()>0){
                mJia.setVisibility(View.VISIBLE);
                mJian.setVisibility(View.VISIBLE);
            }
            else {
                //释放原有图片资源
                // Only the QR code set here is recycled: the goods' pictures belong to xUtils'
                // memory cache, which other buttons draw from too.
                Drawable drawable = mPicBtn.getDrawable();
                if (drawable != null && drawable.getClass() == BitmapDrawable.class) {
                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                mPicBtn.setImageBitmap(QrCodeUtils.createQRImage(MyApplication.ShangchengUrl+"?kind=toy&id="+huowuId, getWidth(), getHeight()));
                mHuowuName.setText("已售罄\n去商城");
            }
            //三维动画显示开关
            if( MyApplication.IsShow3D ){
                // Only when the panel opens in 3D mode; the task ends by calling show3D.
                ShowMovieTask showMovieTask = new ShowMovieTask(MyApplication.PubContent);
                showMovieTask.execute();
            }
        }
        else {
            // The picture and name are restored only when Kucun is exactly 0, by reloading picName
            // through setPicture.
            if(getKucun()==0) {
                setPicture(picName);
                mHuowuName.setText(HuowuName);
            }
            mJia.setVisibility(View.GONE);
            mJian.setVisibility(View.GONE);

        }
    }  //加,减可见判定,用来显示按钮

    public void setRootPath(String rootPath) {
        File mFile= Environment.getExternalStorageDirectory();
        // For example, with "Pictures" the result is the external storage path followed by
        // "/Pictures".
        RootPath=mFile.getPath()+"/"+rootPath;
    } //设置文件路径

    //设置进度,用来显示玩具状态完成过程
    public void setJindu(int Jindu) {
        // Shares the name slot: 42 shows "42%", and 100 or more puts HuowuName back.
        if(Jindu<100)
            mHuowuName.setText(Jindu+"%");
        else
            mHuowuName.setText(""+HuowuName);
    }

    public void show3D(){
        // Both IsShow3D and a non-empty movie path are needed, and the path stays empty until
        // setMovieName is called.
        if(MyApplication.IsShow3D&&!"".equals(getMovieHuancunPath()) ){
            //设定参数,向三维窗口发送命令来显示对应的动画

            MyApplication.ParentActivity.show3D(this);
        }
    }

    void setFontStyle(MoneyView textview,int type){
        switch (type){
            // setFlags replaces the whole flag set, which is why anti-aliasing is switched on
            // again afterwards.
            case 1:textview.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG); break;  //下划线
            case 2:textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );break;  //添加删除线
            default:
        }
        textview.getPaint().setAntiAlias(true);//抗锯齿
    }

    /**
     * Resets this tile's count to zero through setShuliang, which reports to Huizong. It also
     * zeroes the shared buyMaxCount and forgets the last tapped tile, which affects every tile's
     * cap and tap handling.
     */
    public void init(){
        ShowPanel(false);
        oldShuliang = 0;
        Shuliang = 0;
        setShuliang(0);
        buyMaxCount=0;
        ShowPanel(false);
        if(mPrePicButtonView != null){
            mPrePicButtonView = null;
        }
    }

    protected void onDestroy() {

        // Clears the static references that every tile shares, so they no longer point at these
        // views.
        mPrePicButtonView = null;
        mButtomFl = null;
    }
}
