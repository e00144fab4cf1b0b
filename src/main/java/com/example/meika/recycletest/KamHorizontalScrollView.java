/*
 * Builds a horizontally paged product screen from a client configuration fetched over HTTP, and
 * snaps between pages when the user swipes. BeforeMadeUI posts the terminal id and hands the
 * response, or an empty string on error, to MadeUI. MadeUI parses it with Gson and falls back to
 * the JSON of the first stored client record. It saves changed JSON, copies URLs and sizes into
 * MyApplication statics, and appends pages for comid 2, 0 and 1 to the container. onTouchEvent
 * turns each release into prevPage, nextPage or a snap back, and PageNo wraps between minPage and
 * maxPage.
 */
package com.example.meika.recycletest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.meika.recycletest.database.oper.ClientOper;
import com.example.meika.recycletest.database.tableclass.TClient;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KamHorizontalScrollView extends HorizontalScrollView {
    KamHorizontalScrollView kamHorizontalScrollView;
    private Context context;
    private static String tag = "KamHorizontalScrollView";
    PlayerActivity mPlayerActivity;
    DownMovie mDownMovie;
    public PicButtonView mPicButtonDowning;
    ZhifuView zhifuView;

    /**
     * Index of the current page among the container's children. Because MadeUI appends pages for
     * comid 2, 0, 1, page 0 shows comid 2. prevPage and nextPage keep it within minPage..maxPage.
     */
    private int PageNo = 0;
    /**
     * Container found by R.id.container. It stays null until init or MadeUI looks it up, and while
     * it is null every add, remove and scroll helper returns false.
     */
    private KamLinearLayout childGroup = null;
    /**
     * Ring buffer of horizontal positions. Slot 0 is a cursor that cycles through 1..3, and slots
     * 1 to 3 hold the last three x values recorded during a move.
     */
    private int[] poscache = new int[4];

    private int minPage = 0;
    /**
     * Upper wrap bound for paging. MadeUI changes it according to which comids have tongdao
     * entries.
     */
    private int maxPage = 2;
    /**
     * Body of the last successful detail response, stored before MadeUI runs.
     */
    String mClientJson = "";
    boolean ready = false;

    boolean isFirst = true;
    String mMainMove = "";
    public PicButtonView mDuihuanPicButtonView = null;
    /**
     * Stays true until MadeUI finds a detail with comid above 0. It decides whether every page is
     * built by addSingle (rows) or addMulti (grid), so it must be settled before makeView is
     * called.
     */
    boolean mSinglePage = true;
    /**
     * Set true on each release, so that the first ACTION_MOVE of the next gesture replaces the
     * start point.
     */
    boolean mMoveBegin = true;
    int mComid = 0;
    /**
     * Set once MadeUI has built the pages. A later call with empty JSON then returns without
     * rebuilding.
     */
    boolean mUiMaded = false;

    public KamHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
        kamHorizontalScrollView = findViewById(R.id.kamscrollview);
    }

    public KamHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        kamHorizontalScrollView = findViewById(R.id.kamscrollview);
    }

    public KamHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        kamHorizontalScrollView = findViewById(R.id.kamscrollview);
    }

    /**
     * Attached to the container by init and MadeUI. It only writes a log line.
     */
    kamLayoutChangeListener listener = new kamLayoutChangeListener() {
        @Override
        public void onLayoutChange() {
            Log.i(tag,"onLayoutChanged Called!");
        }
    };

    /**
     * Origin of the current gesture, used on release to measure the drag distance.
     */
    private int startposX, startposY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            //记录点击时的x坐标
            case MotionEvent.ACTION_DOWN:
                // Stores the down position. The first move event overwrites it, because mMoveBegin
                // is still true then.
                startposX = (int) ev.getX();
                startposY = (int) ev.getY();
                NaviDebug.getInstance().saveLog("ACTION_DOWN=" + ev.getX());
                // Resets the ring buffer cursor to slot 1. The x value itself is not stored.
                initSpeedChange((int) ev.getX());
                break;

            //判断最后滑动的位置
            case MotionEvent.ACTION_UP:
                NaviDebug.getInstance().saveLog("ev.getX()=" + ev.getX() + "startpos=" + startposX + "        cha=" + (ev.getX() - startposX));
                mMoveBegin = true;
                // Squared straight-line distance of the drag, compared against a squared threshold
                // so no square root is needed.
                float lucheng = ((ev.getX() - startposX)) * (ev.getX() - startposX) + ((ev.getY() - startposY)) * (ev.getY() - startposY);
                // A release counts as a swipe when the horizontal drag or the full drag exceeds
                // one sixth of the width. For a width of 1080, the threshold is 180 and the
                // squared threshold is 1166400/36 = 32400. With dx = -120 and dy = 150, the
                // squared distance is 14400 + 22500 = 36900. That is above 32400, so nextPage runs
                // even though dx is under 180.
                if (Math.abs(ev.getX() - startposX) > (this.getWidth() / 6) || lucheng > (this.getWidth() * this.getWidth() / 36)) {
                    // A positive dx means the finger moved right, which shows the previous page.
                    if ((ev.getX() - startposX) > 0) {
                        //向左滑动
                        prevPage();
                        NaviDebug.getInstance().saveLog(" prevPage()");
                    } else {
                        //向右滑动
                        nextPage();
                        NaviDebug.getInstance().saveLog(" nextPage()");
                    }
                } else {
                    // A short drag snaps back to the left edge of the current page.
                    scrollToPage(PageNo);
                }
                // Returning without calling super means the base class never sees the up event.
                // Its own fling handling is skipped, and only the smooth scroll started above
                // moves the view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measures the drag from where movement actually began. mMoveBegin is cleared
                // right after, so later moves keep this origin.
                if(mMoveBegin) {
                    startposX = (int) ev.getX();
                    startposY = (int) ev.getY();
                }
                mMoveBegin = false;
                // Records the current x in the next ring buffer slot.
                movingSpeedChange((int) ev.getX());
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel is consumed without starting a snap back, so PageNo is unchanged and no
                // scroll is started.
                return true;
        }
        // Down and move events still reach HorizontalScrollView, so the content follows the finger
        // during the drag.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(tag, "onFinishInflate Called!");
    }

    /**
     * Wires up the container the same way MadeUI does, but adds placeholder pages labelled 2, 0
     * and 1 in that order.
     */
    private void init() {
        childGroup = findViewById(R.id.container);
        childGroup.addKamLayoutChangeListener(listener);
        addRight(createExampleView(2));
        addRight(createExampleView(0));
        addRight(createExampleView(1));
    }

    /**
     * Wraps below minPage to maxPage. With bounds 0..2, going back from page 0 lands on page 2.
     */
    public void prevPage() {
        PageNo = PageNo - 1;
        if (PageNo < minPage) {
            PageNo = maxPage;
        }
        scrollToPage(PageNo);
    }

    /**
     * Wraps above maxPage to minPage. With bounds 0..2, going forward from page 2 lands on page 0.
     */
    public void nextPage() {
        PageNo = PageNo + 1;
        if (PageNo > maxPage) {
            PageNo = minPage;
        }
        scrollToPage(PageNo);
    }

    /**
     * Returns 0 for an index outside the container's children or while the container is null.
     */
    private int getChildLeft(int index) {
        return (index >= 0 && childGroup != null && index < childGroup.getChildCount())
                ? childGroup.getChildAt(index).getLeft() : 0;
    }

    /**
     * Appends at the end of the container, so the new view becomes the last page. Returns false
     * when the view or the container is null.
     */
    public boolean addRight(View view) {
        if (view == null || childGroup == null) {
            return false;
        } else {
            childGroup.addView(view);
            return true;
        }
    }

    public boolean removeRight() {
        if (childGroup == null || childGroup.getChildCount() <= 0) {
            return false;
        }
        childGroup.removeViewAt(childGroup.getChildCount() - 1);
        return true;
    }

    /**
     * Inserts at the front and then shifts the scroll position right by the new view's width, so
     * the page on screen stays in place.
     */
    public boolean addLeft(View view) {
        if (view == null || childGroup == null) {
            return false;
        } else {
            // A view that has not been laid out yet reports getWidth() as 0, so the declared
            // layout width is used. A declared width of 0 falls back to the screen width.
            int tmpwidth = (view.getLayoutParams()).width;
            if (tmpwidth == 0) {
                tmpwidth = getWinWidth();
            }

            Log.i(tag, "the new view's width = "+view.getLayoutParams().width);

            childGroup.addView(view, 0);
            this.scrollTo(this.getScrollX() + tmpwidth, 0);
            return true;
        }
    }

    /**
     * Returns false when there is no container or no child to remove.
     */
    public boolean removeLeft() {
        if (childGroup == null || childGroup.getChildCount() <= 0) {
            return false;
        }

        // Removes the first child and shifts the scroll left by its width.
        int tmpwidth = childGroup.getChildAt(0).getWidth();
        childGroup.removeViewAt(0);
        this.scrollTo(this.getScrollX() - tmpwidth, 0);

        return true;
    }

    /**
     * Scrolls only when index is a valid child position, and then posts a log record to the
     * operator savelogs endpoint. PageNo is not changed here, so callers set it first.
     */
    public boolean scrollToPage(int index) {
        if (childGroup == null) {
            return false;
        }

        if (index >= 0 && index < childGroup.getChildCount()) {
            smoothScrollTo(getChildLeft(index), 0);
            MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "dongzuo", "668", "界面切换到" + index);
            return true;
        } else {
            return false;
        }
    }

    private int getWinWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;// 手机屏幕的宽度像素
    }

    private int getWinHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;// 手机屏幕的高度像素
    }

    /**
     * Builds a screen-sized grid with two coloured text cells. ((index % 4) + 4) % 4 keeps
     * negative indexes inside the four colours; for example, -1 gives (-1 + 4) % 4 = 3.
     */
    private View createExampleView(int index) {
        GridLayout gridLayout = new GridLayout(context);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(getWinWidth(), getWinHeight());
        gridLayout.setLayoutParams(params);

        int[] colorarr = {Color.rgb(240, 180, 180), Color.rgb(240, 240, 180),
                Color.rgb(180, 240, 240), Color.rgb(180, 240, 180),
        };

        TextView txtview = new TextView(context);
        txtview.setBackgroundColor(colorarr[((index % 4) + 4) % 4]);
        txtview.setText("" + index);
        txtview.setTextSize(40);
        txtview.setGravity(Gravity.CENTER);
        gridLayout.addView(txtview);


        TextView txtview2 = new TextView(context);
        txtview2.setBackgroundColor(colorarr[((index % 4) + 4) % 4]);
        txtview2.setText("点击" + 1);
        txtview2.setTextSize(40);
        txtview2.setGravity(Gravity.CENTER);
        gridLayout.addView(txtview2);
        // Tapping the second cell shows its own text in a long toast.
        txtview2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                Toast.makeText(context, tv.getText().toString(), Toast.LENGTH_LONG).show();
            }
        });

        return gridLayout;
    }

    private void initSpeedChange(int x) {
        if (poscache.length <= 1) {
            return;
        }
        poscache[0] = 1;
        for (int i = 1; i < poscache.length; i++) {
        }
    }

    /**
     * Advances the cursor through 1, 2, 3, 1 and stores x there. A cursor of 3 becomes 3 % 3 + 1 =
     * 1, and a cursor of 1 becomes 2.
     */
    private void movingSpeedChange(int x) {
        poscache[0] = poscache[0] % (poscache.length - 1);
        poscache[0] = poscache[0] + 1;
        poscache[poscache[0]] = x;
    }

    /**
     * Uses a 30-pixel limit by default.
     */
    private int releaseSpeedChange(int x) {
        return releaseSpeedChange(x, 30);
    }

    /**
     * Advances the cursor to the slot that would be written next, which holds the oldest of the
     * three samples, and compares it with the release x. For an oldest value of 500 and a release
     * at 420, 500 - 420 = 80 > 30, so the result is 1. A difference within the limit gives 0. The
     * cursor stays advanced afterwards.
     */
    private int releaseSpeedChange(int x, int limit) {
        int result = 0;

        poscache[0] = poscache[0] % (poscache.length - 1);
        poscache[0] = poscache[0] + 1;
        if (poscache[poscache[0]] - x > limit) {
            //向左滑动
            result = 1;
        } else if (x - poscache[poscache[0]] > limit) {
            //向右滑动
            result = -1;
        }
        return result;
    }

    //请求数据，返回url和栏目
    void BeforeMadeUI() {
        MyLog.i("tiaoshi", "BeforeMadeUI");
        // Posts the terminal id as "z" to fudai_getdetail.php with a cache age of 0, so every call
        // reaches the server.
        RequestParams params = new RequestParams(MyApplication.OperaterWeb + "fudai_getdetail.php");
//设置post请求中的数据
        params.addBodyParameter("z", MyApplication.Zdid);
        //设置请求类不使用缓存
        params.setCacheMaxAge(0l);

        // Success stores the body and builds the UI. Any error builds it from "" instead, so the
        // stored client JSON is used. Cancellation only shows a toast, and MadeUI is not called.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                MyLog.d("http", result);
                mClientJson = result;
                MadeUI(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.d("http", "error");
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    httpEx.getResult();
                    MyLog.d("http", responseMsg);
                } else { // 其他错误
                    MyLog.d("http", "未知错误");
                }
                MadeUI("");
            }
        });
    }

    /**
     * Builds the whole screen from the client JSON: it persists the JSON, sets the global URLs and
     * sizes, creates the three pages, starts the player and the download thread, and sets the
     * audio mode.
     */
    @SuppressLint("ResourceType")
    public void MadeUI(String json) {
        MyLog.i("tiaoshi", "MadeUI");
        MyApplication.jinduTitle = "图片准备。。。";
        // Once the UI exists, a failed refresh (empty JSON) leaves it as it is. Non-empty JSON
        // goes through the full build again.
        if (mUiMaded && "".equals(json)) {
            return;
        }
        Gson gs = new Gson();
        ClientInfo clientInfo = null;
        // Parse errors are swallowed. An empty string parses to null, so both cases fall through
        // to the stored JSON.
        try {
            clientInfo = gs.fromJson(json, ClientInfo.class);
        }catch (Exception E){}
        if(null==clientInfo){
            // Needs ParentActivity.mClients to hold at least one record here.
            clientInfo = gs.fromJson(MyApplication.ParentActivity.mClients.get(0).getJson(), ClientInfo.class);
        }

        ClientOper clientOper = new ClientOper();
        if (null != MyApplication.ParentActivity.mClients && MyApplication.ParentActivity.mClients.size() > 0) {
            TClient tClient = MyApplication.ParentActivity.mClients.get(0);
            // Empty JSON never overwrites the stored record. The record is saved only when
            // non-empty JSON arrives and the stored JSON is null or different.
            if ((null == tClient.getJson() && !"".equals(json)) || (!"".equals(json) && !tClient.getJson().equals(json))) {
                tClient.setJson(json);
                clientOper.saveClient(tClient);
            }
            // Later requests read these statics, including the log posts in scrollToPage, which
            // use OperaterWeb.
            MyApplication.BaseWeb = tClient.getWebbase();
            MyApplication.ZhifuWeb = tClient.getWebzhifu();
            MyApplication.OperaterWeb = tClient.getWebdb();
            MyApplication.bankaKind = tClient.getNomic();
        } else {
            // Without a stored record, creates one with id 1 for this terminal and defaults to
            // kind 1.
            TClient tClient = new TClient(MyApplication.Zdid, json);
            tClient.setId(1);
            clientOper.saveClient(tClient);
            MyApplication.bankaKind = 1;
        }

        try {
            String sc = clientInfo.getInfo().get(0).getShangcheng();
            if (!sc.startsWith("http://") && !sc.startsWith("https://"))
                MyApplication.ShangchengUrl = "http://" + sc;
            else
                MyApplication.ShangchengUrl = sc;
        } catch (NullPointerException E) {
            //解析没取到商城地址
        }

        // Kinds 1 and 2 both give a payment strip height of 680 - 600 = 80. They differ only in
        // the text band, which is 45 dp for kind 1 and 60 dp for kind 2. Kind 3 and other kinds
        // keep the previous sizes.
        switch (MyApplication.bankaKind) {
            case 1:
                //绝对尺寸转换
                ViewHeight.topLinearHeight=680;
                ViewHeight.topMovieHeight=600;
                ViewHeight.zhifuHeight = ViewHeight.topLinearHeight-ViewHeight.topMovieHeight;
                ViewHeight.picButtonTextLinearHeight = dip2px(MyApplication.PubContent, 45);
                ViewHeight.zhifuWidth = dip2px(MyApplication.PubContent, 100);
                break;
            case 2:
                ViewHeight.topLinearHeight=680;
                ViewHeight.topMovieHeight=600;
                ViewHeight.zhifuHeight = ViewHeight.topLinearHeight-ViewHeight.topMovieHeight;
                ViewHeight.picButtonTextLinearHeight = dip2px(MyApplication.PubContent, 60);

                ViewHeight.zhifuWidth = dip2px(MyApplication.PubContent, 100);
                break;
            case 3:
                break;
        }
        MyApplication.setViewSize(MyApplication.ParentActivity.linearLayoutTop, ViewHeight.topLinearHeight);
        mUiMaded = true;
        //根据通道2、通道1是否存在决定最大页数
        if (findTongdao(clientInfo.getTongdao(), 2) == null) {
            maxPage = 2;
        } else if (findTongdao(clientInfo.getTongdao(), 1) == null) {
            maxPage = 1;
        }
        // Needs at least one guanggao entry.
        MyApplication.guanggaoHtml = clientInfo.getGuanggao().get(0).getHtml();
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics dm2 = this.getResources().getDisplayMetrics();
        int deviceWidth = dm2.widthPixels;
        int deviceHeigth = dm2.heightPixels;
        MyApplication.width = deviceWidth;
        MyLog.i("deviceHeigth", "" + deviceHeigth);
        MyLog.i("deviceHeigth2", "" + dm.heightPixels);

        // From here on childGroup is non-null, so the addRight calls below succeed.
        childGroup = findViewById(R.id.container);
        childGroup.addKamLayoutChangeListener(listener);

        List<Integer> fenkuai = new ArrayList<>();
        // Any detail with comid above 0 switches every page to the grid layout. This must happen
        // before makeView runs.
        for (ClientInfo.DetailBean bean : clientInfo.getDetail()) {
            if (bean.getComid() > 0) {
                mSinglePage = false;
                break;
            }
        }
        // Child order 2, 0, 1 gives page indexes 0, 1, 2 respectively.
        addRight(makeView(clientInfo, 2));
        addRight(makeView(clientInfo, 0));
        addRight(makeView(clientInfo, 1));
        //触发信息更改消息
        MyApplication.ready = true;
        MyApplication.clientInfo = clientInfo;


        if (true) {
            RelativeLayout relativePlayer = new RelativeLayout(MyApplication.PubContent);
            // Player box as tall as topMovieHeight, with 15 pixels of negative margin above and
            // below.
            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewHeight.topMovieHeight);
            param1.setMargins(0, -15, 0, -15);
            relativePlayer.setLayoutParams(param1);

            mPlayerActivity = new PlayerActivity(MyApplication.PubContent);
            RelativeLayout.LayoutParams lper = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mPlayerActivity.setLayoutParams(lper);
            relativePlayer.addView(mPlayerActivity);
            MyApplication.ParentActivity.linearLayoutTop.addView(relativePlayer);
            // Adds the payment view to the top strip after the player, sized by zhifuWidth and
            // zhifuHeight.
            addZhifu(MyApplication.ParentActivity.linearLayoutTop, ViewHeight.zhifuWidth, ViewHeight.zhifuHeight);
            //广告顺序
            mDownMovie = new DownMovie(MyApplication.ParentActivity.ListButton, clientInfo);
            // DownMovie receives ListButton, which the makeView calls above have just filled, so
            // it has to start after the pages are built.
            new Thread(mDownMovie).start();
            //有广告资源时播放广告
            if (clientInfo.getGuanggaores().size() > 0) {
                // Starts playback only when the config lists ad resources.
                mPlayerActivity.play(7);
            }


        }
        //解决锁屏界面播放声音无声的问题
        try {
            // Unmutes the microphone, turns on the speakerphone and switches to communication
            // mode. Any exception is swallowed, so audio setup cannot stop the build.
            AudioManager audioManager = (AudioManager) MyApplication.PubContent.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception E) {
        }
    }

    /**
     * Returns true when some entry in fenkuai matches the bean's tongdaoshu.
     */
    boolean findTongdaoShu(List<Integer> fenkuai, ClientInfo.TongdaoBean tongdaoBean) {
        for (Integer i : fenkuai) {
            if (i == tongdaoBean.getTongdaoshu()) {
                return true;
            }
        }
        return false;
    }

    //index作为路由键
    View makeView(ClientInfo clientInfo, int index) {
        // Here index is a comid. Only details with that comid are used. In grid mode, each one
        // becomes a cell sized from the tongdao bean of that comid. In single mode, addSingle
        // builds rows from all details at once. Because hang stays 0, the tongdao lookup runs for
        // each matching detail.
        List<ClientInfo.DetailBean> detailBeans = clientInfo.getDetail();
        List<ClientInfo.TongdaoBean> tongdaoBeans = clientInfo.getTongdao();
        List<Integer> fenkuai = new ArrayList<>();
        //统计tongdaoshu  key=跟这个tongdaoshu序列相同的有几层
        HashMap<Integer, Integer> fenkuaiCeng = new HashMap<>();
        int hang = 0;
        ClientInfo.TongdaoBean tongdao = null;
        GridLayout gridLayout = new GridLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        for (ClientInfo.DetailBean detailBean : detailBeans) {
            if (detailBean.getComid() != index) {
                continue;
            }

            if (hang == 0)//每个公司下面的只计算一次
            {
                tongdao = findTongdao(tongdaoBeans, index, fenkuai, fenkuaiCeng);//几分块，
            }
            if (!mSinglePage) {
                addMulti(gridLayout, tongdao, detailBean, index);
            }
        }
        //单页面布局
        if (mSinglePage) {
            addSingle(linearLayout, detailBeans, tongdaoBeans, index);
        }
        if (mSinglePage == false) {
            return gridLayout;
        } else {
            return linearLayout;
        }

    }

    //addPicButton
    void addMulti(GridLayout gridLayout, ClientInfo.TongdaoBean tongdao, ClientInfo.DetailBean detailBean, int index) {
        // Rows come from juli, which findTongdao sets to the number of tongdao beans for this
        // comid. Columns come from tongdaoshu. Take a 1080 × 1920 screen with a 680 top strip,
        // giving 1240 for the grid. With juli 4 and tongdaoshu 3, each cell is 1080/3 × 1240/4 =
        // 360 × 310. A null tongdao gives 0 rows, and the method returns without adding anything.
        int hang = 0;
        int lie = 0;
        int deviceWidth = MyApplication.width;
        int deviceHeigth = MyApplication.height - ViewHeight.topLinearHeight;
        if (tongdao != null) {
            hang = tongdao.getJuli();
            lie = tongdao.getTongdaoshu();
        }
        if (hang == 0) {
            return;
        }

        gridLayout.setColumnCount(lie);
        gridLayout.setRowCount(hang);
        int width = deviceWidth / lie;
        int height = (int) (((double) deviceHeigth) / hang);
        makePicbutton(gridLayout, detailBean, index, width, height);
    }

    //仅一页不带滚动
    void addSingle(LinearLayout linear,List<ClientInfo.DetailBean> detailBeans,List<ClientInfo.TongdaoBean> tongdaoBeans,int index) {
        // Builds one horizontal row, tagged with its cengid, for each tongdao bean of this comid.
        // Each row holds the details whose comid and cengid match it. Every cell in a row gets the
        // width deviceWidth / tongdaoshu.
        linear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(params1);
        int cengshu= tongdaoBeans.size();
        int deviceWidth = MyApplication.width;
        int deviceHeigth = MyApplication.height - ViewHeight.topLinearHeight;
        // Used only in the log line below. Each row recomputes its own height.
        int height = (int) (((double) deviceHeigth) / cengshu);
        int hadceng=0;
        int shengyu =deviceHeigth;
        MyLog.e("beforeui", "deviceWidth=" + deviceWidth+" ,deviceHeigth="+deviceHeigth+" ,height="+height);
        for (ClientInfo.TongdaoBean tongdao : tongdaoBeans) {
            if (tongdao.getComid() != index) {
                continue;
            }
            //每层的商品总图片宽度相等
            int width = deviceWidth / tongdao.getTongdaoshu();
            int cengid=tongdao.getCengid();
            LinearLayout line2 = new LinearLayout(MyApplication.PubContent);
            line2.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            line2.setLayoutParams(params);
            line2.setTag(cengid);
            linear.addView(line2);
            // Divides the remaining height by the remaining layer count, so the rounding remainder
            // ends up in the last row. For 1240 and three layers: 413, then 827/2 = 413, then
            // 414/1 = 414. cengshu counts the beans of every comid, so when other comids have
            // beans, this comid's rows fill only part of the height.
            height=(int) (((double) shengyu) / (cengshu-hadceng));
            for (ClientInfo.DetailBean detailBean:detailBeans){
                if (detailBean.getComid() != index) {
                    continue;
                }
                if(detailBean.getCengid() != cengid)
                    continue;
                PicButtonView pbv = new PicButtonView(MyApplication.PubContent, null);
                pbv.setTag(detailBean);
                pbv.setSize(width, height);
                pbv.setCengid(detailBean.getCengid());
                pbv.setTongdaoId(detailBean.getTongdao());
                pbv.setHuowuName(detailBean.getHuowu());
                pbv.setRongliang(detailBean.getRongliang());
                pbv.setKucun(detailBean.getKucun());
                // Converts the price from hundredths to units, rounded half up to two decimals;
                // for example, 1999 becomes 19.99.
                BigDecimal bg3 = new BigDecimal(detailBean.getJiage() * 1.0f / 100);
                float f3 = bg3.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                pbv.setOldJiage(f3);
                pbv.setHuowuId(detailBean.getHuowuid());
                pbv.setPicture(detailBean.getPic());
                pbv.setMovieName(detailBean.getMovie());
                pbv.setZhekou(detailBean.getZhekou());
                line2.addView(pbv);
                // Registers each button in the shared ListButton list that DownMovie is given.
                MyApplication.ParentActivity.ListButton.add(pbv);
            }
            hadceng++;
            shengyu=shengyu-height;
        }
    }


    /**
     * Fills a button with the same detail fields as addSingle, plus the comid. The GridLayout
     * places cells in order according to its row and column counts.
     */
    void makePicbutton(GridLayout gridLayout,ClientInfo.DetailBean detailBean,int index,int width,int height){
        PicButtonView picButtonView;
        picButtonView = new PicButtonView(context, null);
        picButtonView.setSize(width, height);
        picButtonView.setCengid(detailBean.getCengid());
        int tongdao = detailBean.getTongdao();
        picButtonView.setTongdaoId(tongdao);
        picButtonView.setComId(detailBean.getComid());
        picButtonView.setHuowuName(detailBean.getHuowu());
        picButtonView.setRongliang(detailBean.getRongliang());
        picButtonView.setKucun(detailBean.getKucun());
        BigDecimal bg3 = new BigDecimal(detailBean.getJiage() * 1.0f / 100);
        float f3 = bg3.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        picButtonView.setOldJiage(f3);
        picButtonView.setHuowuId(detailBean.getHuowuid());
        picButtonView.setPicture(detailBean.getPic());
        picButtonView.setMovieName(detailBean.getMovie());
        picButtonView.setZhekou(detailBean.getZhekou());
        picButtonView.setTag(detailBean);
        gridLayout.addView(picButtonView);
        MyApplication.ParentActivity.ListButton.add(picButtonView);
    }

    /**
     * Counts the beans with this comid and returns the last one, after writing that count into its
     * juli. Across all beans, it records each distinct tongdaoshu in fenkuai and its number of
     * occurrences in fenkuaiCeng. For tongdaoshu 3, 3, 4, that gives fenkuai [3, 4] and {3:2,
     * 4:1}. Returns null when no bean has this comid.
     */
    public ClientInfo.TongdaoBean findTongdao(List<ClientInfo.TongdaoBean> tongdaoBeans, int comid, List<Integer> fenkuai, HashMap<Integer, Integer> fenkuaiCeng) {
        int ceng = 0;
        ClientInfo.TongdaoBean tongdao = null;
        for (ClientInfo.TongdaoBean tongdaoBean : tongdaoBeans) {
            if (tongdaoBean.getComid() == comid) {
                ceng++;
                tongdao = tongdaoBean;
            }
            if (!fenkuai.contains(tongdaoBean.getTongdaoshu())) {
                fenkuai.add(tongdaoBean.getTongdaoshu());
                fenkuaiCeng.put(tongdaoBean.getTongdaoshu(), 1);
            } else {
                fenkuaiCeng.put(tongdaoBean.getTongdaoshu(), fenkuaiCeng.get(tongdaoBean.getTongdaoshu()) + 1);
            }
        }
        if (tongdao != null) {
            tongdao.setJuli(ceng);
            return tongdao;
        }
        return null;
    }

    /**
     * Same lookup without the statistics. It still writes juli on the returned bean. MadeUI uses
     * it only to test whether a comid exists.
     */
    public ClientInfo.TongdaoBean findTongdao(List<ClientInfo.TongdaoBean> tongdaoBeans, int comid) {
        int ceng = 0;
        ClientInfo.TongdaoBean tongdao = null;
        for (ClientInfo.TongdaoBean tongdaoBean : tongdaoBeans) {
            if (tongdaoBean.getComid() == comid) {
                ceng++;
                tongdao = tongdaoBean;
            }
        }
        if (tongdao != null) {
            tongdao.setJuli(ceng);
            return tongdao;
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel. For 45 dp at density 2.75: 123.75 + 0.5 = 124.25, which becomes
     * 124.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Creates the payment view, binds it to line4 before init, applies the size and keeps it in
     * zhifuView.
     */
    int addZhifu(LinearLayout line4, int w, int h) {
        MyLog.i("tiaoshi", "addZhifu");
        zhifuView = new ZhifuView(MyApplication.PubContent);
        zhifuView.setpView(line4);
        zhifuView.init();
        zhifuView.setSize(w, h);
        return zhifuView.getHeight();
    }
    /**
     * Needs mPlayerActivity, which only MadeUI creates. Makes the player and its video view
     * transparent, then shows the given button's movie.
     */
    public void show3D(PicButtonView picButtonView){
        MyLog.i("tiaoshi", "show3D");
        mPlayerActivity.setBackgroundColor(Color.TRANSPARENT);
        mPlayerActivity.mVideoView.setBackgroundColor(Color.TRANSPARENT);
        mPlayerActivity.setMovie(picButtonView);
        mPlayerActivity.setVisibility(View.VISIBLE);
    }
}
