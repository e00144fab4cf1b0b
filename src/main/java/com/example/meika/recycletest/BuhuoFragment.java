/*
 * Builds a grid of BuhuoButtonView controls, one for each PicButtonView in
 * MyApplication.ParentActivity.ListButton, seeded from each button's getKucun and getRongliang
 * values, and posts the edited values to the server. onCreateView must run before onStart, because
 * onStart looks up the grid inside the view that onCreateView inflates. Saving copies every grid
 * value back into its matching PicButtonView, then sends either a fill-all flag or comma-joined
 * lists of the changed entries. A separate path, updatePic, fetches details as JSON and hands them
 * through mHandler to updateUI. updateUI copies the fields into PicButtonViews with the same
 * tongdao id and then starts a DownMovie thread.
 */
package com.example.meika.recycletest;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BuhuoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BuhuoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set to true only after the grid and both buttons are added, so a later onStart returns early
     * and adds no duplicate children. If ParentActivity or its ListButton is null, it stays false
     * and the next onStart tries the build again.
     */
    boolean ready=false;
    private View mViewFragment;
    GridLayout mBaseLayout;
    /**
     * Holds the grid controls in ListButton order; both click handlers walk this list, so it must
     * hold every control added in onStart.
     */
    List<BuhuoButtonView> mListButtonView=new ArrayList<>();
    /**
     * The save button; mHandler's what==1 resets its label, so it stays null until onStart has
     * built the grid.
     */
    Button button;
    /**
     * Created in onCreateView with the hosting activity; shows the confirmation after a save.
     */
    PromptDialog promptDialog ;
    public BuhuoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BuhuoFragment.
     */
    public static BuhuoFragment newInstance(String param1, String param2) {
        // The arguments travel in a Bundle so the framework can recreate the fragment with them;
        // onCreate reads them back.
        BuhuoFragment fragment = new BuhuoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor, which
        // leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewFragment= inflater.inflate(R.layout.fragment_buhuo, container, false);
        promptDialog = new PromptDialog(getActivity());
        return mViewFragment;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStart() {
        super.onStart();
        if(ready)return;

        // mViewFragment was set in onCreateView, which the framework calls before onStart.
        mBaseLayout = mViewFragment.findViewById(R.id.gridContainer);
        // With no ParentActivity there is no source list, and ready stays false so the build is
        // retried.
        if(MyApplication.ParentActivity==null ){
            return;
        }
        if(MyApplication.ParentActivity.ListButton!=null){
            Iterator<PicButtonView> it= MyApplication.ParentActivity.ListButton.iterator();
            while (it.hasNext()) {
                PicButtonView os = it.next();
                // Each control mirrors one PicButtonView; the title joins comId and tongdao id, so
                // comId 3 on tongdao 12 gives "3-12".
                BuhuoButtonView buhuoButtonView=new BuhuoButtonView( MyApplication.PubContent, null);
                buhuoButtonView.setHuodao(os.getTongdaoId());
                buhuoButtonView.setComid(os.getComId());
                buhuoButtonView.setTitle(os.getComId()+"-"+os.getTongdaoId());
                buhuoButtonView.setValue(os.getKucun());
                buhuoButtonView.setMaxValue(os.getRongliang());
                // Added with a width and height of 150 pixels each.
                mBaseLayout.addView(buhuoButtonView, 150,150);
                mListButtonView.add(buhuoButtonView);
            }
            // Appends size % 6 empty TextViews before the two action buttons: 14 entries give 2
            // blanks, and 12 entries give none.
            int yu=MyApplication.ParentActivity.ListButton.size()%6;
            for(int j=0;j<yu;j++){
                TextView textView=new TextView( MyApplication.PubContent);
                mBaseLayout.addView(textView);
            }
            // The fill-all button; its handler sets every control to its max but sends nothing
            // until save.
            Button button1=new Button( MyApplication.PubContent);
            button1.setText("一键补满");
            button1.setOnClickListener(new bmClick());
            // This one params object is shared by both action buttons.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity= Gravity.CENTER;
            button1.setLayoutParams(param);
            mBaseLayout.addView(button1);

            button=new Button( MyApplication.PubContent);
            button.setText("保存");
            button.setOnClickListener(new btClick());
            button.setLayoutParams(param);
            mBaseLayout.addView(button);
                    ready=true;

        }
    }
    /**
     * Sets each control to its getMaxValue and raises the static BuhuoButtonView.mYijianBuman,
     * which is shared by all controls; btClick reads it to choose which request to send.
     */
    private class bmClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            for (BuhuoButtonView os : mListButtonView) {
            os.setValue( os.getMaxValue());
            }
            BuhuoButtonView.mYijianBuman=true;
        }
    }
    /**
     * For each PicButtonView it finds the control with the same comid and huodao, writes the
     * control's value back with setKucun, and records only changed entries. For example, huodao 4
     * changed to 7 on comid 2 and huodao 9 changed to 5 on comid 3 give t="4,9", kc="7,5",
     * c="2,3".
     */
    private class btClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            String tds="";
            String kcs="";
            String coms="";
            for (PicButtonView pb : MyApplication.ParentActivity.ListButton) {
                for (BuhuoButtonView os : mListButtonView) {
                    // The inner loop stops at the first match, so a PicButtonView with no matching
                    // control is left as it was.
                    if(os.getComid()!=pb.getComId()||os.getHuodao()!=pb.getTongdaoId())continue;
                    int oldKucun=pb.getKucun();
                    // The copy back happens before the change check, so local values update even
                    // in fill-all mode, where nothing is listed.
                    pb.setKucun(os.getValue());
                    if(os.getValue()==oldKucun||os.mYijianBuman)break;
                    // The first entry goes in without a leading comma, and each later one is
                    // appended after a comma.
                    if(tds=="")tds=""+os.getHuodao(); else tds+=","+os.getHuodao();
                    if(kcs=="")kcs=""+os.getValue(); else kcs+=","+os.getValue();
                    if(coms=="")coms=""+os.getComid(); else coms+=","+os.getComid();
                    break;
                }
            }
            String url=MyApplication.OperaterWeb+"buhuo.php";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("z",MyApplication.Zdid);
            // k=1 sends only the fill-all flag; k=2 sends the three parallel lists, which are
            // empty when nothing changed.
            if(BuhuoButtonView.mYijianBuman){
                params.addBodyParameter("k","1");
            }else{
                params.addBodyParameter("k","2");
                params.addBodyParameter("t",tds);
                params.addBodyParameter("kc",kcs);
                params.addBodyParameter("c",coms);
            }
            MyApplication.postData(url,params);
            // Shown once postData returns; this code does not check its outcome.
            promptDialog.showSuccessDelay("保存完毕", 1000);
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php","weihu","003",  "补货");

        }}
        /**
         * Written by updatePic's success callback and read when mHandler handles what==2; it
         * carries the last reply between the two.
         */
        String mClientJson;
        /**
         * A Handler built with no Looper binds to the thread that creates the fragment. what 1
         * resets the save label, what 2 runs updateUI on the stored JSON, and any other value is
         * only logged.
         */
        public Handler mHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MyLog.i("tiaoshi",""+msg);
                if(msg.what==1){
                    button.setText("保存");
                }else   if(msg.what==2){
                    updateUI(mClientJson);
                }
            }
        };
    /**
     * Posts z with a cache max age of 0, so a cached reply is not reused. Success stores the body
     * and sends message 2, so updateUI runs on the handler's thread. Cancellation shows a toast.
     */
    void updatePic(){
        MyLog.i("tiaoshi","updatePic");
        RequestParams params = new RequestParams(MyApplication.OperaterWeb+ "fudai_getdetail.php");
        params.addBodyParameter("z",MyApplication.Zdid);
        params.setCacheMaxAge(0);
        x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mClientJson=result;
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();

                }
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
    void updateUI(String json){
        Gson gs=new Gson();
        ClientInfo clientInfo=null;
        try {
            // Any parse exception is swallowed and leaves clientInfo null, so the method returns
            // without changes.
            clientInfo= gs.fromJson(json, ClientInfo.class);
        }
        catch (Exception ex){
        }
        if(clientInfo==null)return;

        List<ClientInfo.DetailBean> detail= clientInfo.getDetail();
        if(detail==null||detail.size()==0)return;
        for (ClientInfo.DetailBean cd : detail) {
            for (PicButtonView pb : MyApplication.ParentActivity.ListButton) {

                // Matches on tongdao id alone, and the inner loop does not break, so every
                // PicButtonView with that id is updated.
                if(cd.getTongdao()==pb.getTongdaoId()){
                    // A channel whose picture name is unchanged is skipped; later entries and the
                    // movie download still run.
                    if(cd.getPic().equals(pb.getPicName())){
                        continue;
                    }
                    // The whole DetailBean is stored as the view's tag.
                    pb.setTag(cd);
                    pb.setHuowuName( cd.getHuowu());

                    pb.setRongliang(cd.getRongliang());
                    pb.setPicture(cd.getPic());
                    pb.setMovieName(cd.getMovie());
                    // getJiage is divided by 100 and rounded half-up to two places, so 1999
                    // becomes 19.99.
                    float f3 = new BigDecimal((float)cd.getJiage()*1/100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    pb.setOldJiage(f3);
                    pb.setHuowuId(cd.getHuowuid());
                    pb.setZhekou(cd.getZhekou());
                }

            }
        }
        // Runs on a new thread with the whole list and the parsed info, even when no entry
        // changed.
        DownMovie mDownMovie=new DownMovie( MyApplication.ParentActivity.ListButton,clientInfo);
        new Thread(mDownMovie).start();
    }
    }
