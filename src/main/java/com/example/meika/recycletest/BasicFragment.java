/*
 * Terminal setup page that fills a chain of spinners from the host and saves the chosen
 * configuration to the local database. On the first onStart for each view it loads the stored
 * TClient rows and binds the widgets. getDataFromHost(1) then fills spinnerSheng, and each
 * selection requests the next level: spinnerShi, then spinnerQu, then spinnerBudian and
 * spinnerZhongduan through JSON posts to controlor.php. The shared field mKind decides which
 * spinner a reply fills, and each reply pre-selects the stored client's value, so the chain walks
 * down to the saved setup. The save button writes the record and notifies the host; the check
 * button sends a serial command on the selected port.
 */
package com.example.meika.recycletest;

import android.os.Bundle;
import android.os.SystemClock;
import android.serialport.SerialPortFinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.meika.recycletest.database.oper.ClientOper;
import com.example.meika.recycletest.database.tableclass.TClient;
import com.example.meika.recycletest.spinners.CommonAdapter;
import com.example.meika.recycletest.spinners.CommonData;
import com.example.meika.recycletest.spinners.Quyu;
import com.example.meika.recycletest.spinners.QuyuAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BasicFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    View mViewFragment;
    Spinner spinnerSheng, spinnerQu, spinnerShi, spinnerBudian, spinnerZhongduan, spinnerChuankou, spinnerBanka;
    EditText mWebBase, mWebZhifu, mWebOper, mBitRate, mTongdao;
    Button mButton, mButtonCheck;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BasicFragment.
     */
    public static BasicFragment newInstance(String param1, String param2) {
        BasicFragment fragment = new BasicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewFragment = inflater.inflate(R.layout.fragment_basic, container, false);
        // Kept in a field because onStart finds every widget through this view rather than through
        // getView().
        return mViewFragment;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view (the page comes back after another tab) is set up again in onStart.
        ready = false;
    }

    boolean ready = false;
    /**
     * Created on each first onStart; it performs both the load and the later add or save of the
     * record.
     */
    ClientOper clientOper;
    /**
     * Only element 0 is ever read or written, so the page edits a single stored configuration.
     */
    List<TClient> mClients;

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the fragment becomes visible. The ready flag keeps setup to the
        // first time for each view, so listeners and host requests are not repeated.
        if (ready) {
            return;

        }
        clientOper = new ClientOper();
        // A null or empty result means no stored configuration; every later use checks for this,
        // so no pre-selection happens and saving creates a new row.
        mClients=clientOper.loadClient();


        spinnerSheng = mViewFragment.findViewById(R.id.spinnerSheng);
        spinnerShi = mViewFragment.findViewById(R.id.spinnerShi);
        spinnerQu = mViewFragment.findViewById(R.id.spinnerQu);
        spinnerBudian = mViewFragment.findViewById(R.id.spinnerBudian);
        spinnerZhongduan = mViewFragment.findViewById(R.id.spinnerZhongduan);
        spinnerChuankou = mViewFragment.findViewById(R.id.chuankou);


        mWebBase = mViewFragment.findViewById(R.id.webgen);
        mWebZhifu = mViewFragment.findViewById(R.id.webzhifu);
        mWebOper = mViewFragment.findViewById(R.id.webshuju);

        mButton = mViewFragment.findViewById(R.id.saveButton);
        mButton.setOnClickListener(new btListener());

        mButtonCheck = mViewFragment.findViewById(R.id.autoCheck);
        mButtonCheck.setOnClickListener(new btCheckerListener());

        mBitRate = mViewFragment.findViewById(R.id.bitRate);
        mTongdao=  mViewFragment.findViewById(R.id.tongdao);

        TextView textView = mViewFragment.findViewById(R.id.text);

        textView.setText("强制扬声器播放");

        spinnerBanka = mViewFragment.findViewById(R.id.banka);

        // Kind 1 passes an empty area code, so no "p" field is sent and the host receives only
        // kind=1.
        getDataFromHost(1,"");

        spinnerSheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                // Android spinners report their initial selection after an adapter is set, so
                // filling spinnerSheng in madeUI also fires this level-2 request, and the chain
                // continues without user input.
                Quyu qu = (Quyu) parent.getSelectedItem();
                getDataFromHost(2,qu.getArea());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerShi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                Quyu qu = (Quyu) parent.getSelectedItem();
                getDataFromHost(3,qu.getArea());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerQu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                Quyu qu = (Quyu) parent.getSelectedItem();
                // Asks for fields $1$ to $3$ of area_budian rows whose $2$[~] matches the selected
                // area code, ordered by $1$ ascending, with LIMIT [0, 100]. The code is inserted
                // as a quoted string.
                String jsonToSend = "{" +
                        "\"gongneng\": \"area_budian\"," +
                        "\"do\": \"q\"," +
                        "\"data\": [\"$1$\", \"$2$\", \"$3$\"]," +
                        "\"tiaojian\": {\"$2$[~]\":\"" + qu.getArea() + "\"," +
                        "\"ORDER\":{\"$1$\":\"ASC\"}," +
                        "\"LIMIT\": [0, 100]" +
                        "}}";
                // mKind 3 sends the reply to spinnerBudian, also when an earlier terminal list
                // left it at 4.
                mKind = 3;
                getDataFromHostByControlor("area_budian", jsonToSend);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerBudian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                // Items here are CommonData.DataBean because madeUI2 fills spinnerBudian through a
                // CommonAdapter.
                CommonData.DataBean qu = (CommonData.DataBean) parent.getSelectedItem();
                // Set before the request so that madeUI2 routes the reply to spinnerZhongduan.
                mKind = 4;
                String jsonToSend = "{" +
                        "\"gongneng\": \"area_zhongduan\"," +
                        "\"do\": \"q\"," +
                        "\"data\": [\"$1$\", \"$2$\", \"$3$\", \"$4$\"]," +
                        "\"tiaojian\": {\"$2$\":" + qu.get$1$() + "," +
                        "\"ORDER\":{\"$1$\":\"ASC\"}," +
                        "\"LIMIT\": [0, 100]" +
                        "}}";
                getDataFromHostByControlor("area_zhongduan", jsonToSend);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Fills the serial-port spinner from the local device list; no network is involved.
        listChuankou();

        if (mClients != null && mClients.size()>0) {
            if (mClients.get(0).getWebbase() != null && mClients.get(0).getWebbase().length() > 0) {
                mWebBase.setText(mClients.get(0).getWebbase());
            }

            if (mClients.get(0).getWebzhifu() != null && mClients.get(0).getWebzhifu().length() > 0) {
                mWebZhifu.setText(mClients.get(0).getWebzhifu());
            }
            if (mClients.get(0).getWebdb() != null && mClients.get(0).getWebdb().length() > 0) {
                mWebOper.setText(mClients.get(0).getWebdb());
            }
            // Stored board numbers start at 1 and spinner positions at 0, so nomic 3 selects
            // position 2. This matches btListener only if entry n-1 reads 板卡n.
            spinnerBanka.setSelection(mClients.get(0).getNomic() - 1);
        }
        ready=true;
    }
    /**
     * Scans the list and selects the first item whose getArea equals zhi. With no match the
     * current selection stays as it is; callers wrap the call in try/catch, so a failure only
     * skips the pre-selection.
     */
    void setSpinnerQuyuValue(Spinner spinner,String zhi){
        for (int i = 0; i < spinner.getCount(); i++) {
            Quyu item = (Quyu) spinner.getItemAtPosition(i);

            if (item.getArea().equals(zhi)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
    /**
     * Same scan as setSpinnerQuyuValue, but it compares the $1$ value of CommonData.DataBean
     * items.
     */
    void setSpinnerCommonValue(Spinner spinner,String zhi){
        for (int i = 0; i < spinner.getCount(); i++) {
            CommonData.DataBean item = (CommonData.DataBean) spinner.getItemAtPosition(i);

            if (item.get$1$().equals(zhi)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
    /**
     * Parses a JSON array of Quyu and gives it to the spinner chosen by mKind 1, 2 or 3; any other
     * value leaves the reply unused. The value read is mKind as it stands when onSuccess runs, not
     * as it was when the request was sent.
     */
    void madeUI(String result){
        List<Quyu> beanList;
        Gson gson = new Gson();
        if (mKind==1) {
            beanList = gson.fromJson(result, new TypeToken<List<Quyu>>() {
            }.getType());

            // A new adapter per reply replaces the previous list wholesale, so an older
            // lower-level list is discarded.
            QuyuAdapter quyuAdapter=new QuyuAdapter(MyApplication.PubContent);
            spinnerSheng.setAdapter(quyuAdapter);
            quyuAdapter.setDatas(beanList);
            if (mClients!=null&&mClients.size()>0) {
                try{
                    // Only the first five characters of the stored area are matched here and seven
                    // for spinnerShi. For example, "1234567890" selects the spinnerSheng item
                    // "12345" and the spinnerShi item "1234567". An area shorter than that throws
                    // inside the try, so nothing is pre-selected.
                    setSpinnerQuyuValue(spinnerSheng, mClients.get(0).getArea().substring(0, 5));
                }catch (Exception ee ){}
            }

        }
        else if (mKind==2) {
            beanList = gson.fromJson(result, new TypeToken<List<Quyu>>() {
            }.getType());

            QuyuAdapter quyuAdapter=new QuyuAdapter(MyApplication.PubContent);
            spinnerShi.setAdapter(quyuAdapter);
            quyuAdapter.setDatas(beanList);
            if (mClients!=null&&mClients.size()>0) {
                try{
                    setSpinnerQuyuValue(spinnerShi, mClients.get(0).getArea().substring(0, 7));
                }catch (Exception ee ){}
            }

        }
        else if (mKind==3) {
            beanList = gson.fromJson(result, new TypeToken<List<Quyu>>() {
            }.getType());

            QuyuAdapter quyuAdapter=new QuyuAdapter(MyApplication.PubContent);
            spinnerQu.setAdapter(quyuAdapter);
            quyuAdapter.setDatas(beanList);
            if (mClients!=null&&mClients.size()>0) {
                try{
                    setSpinnerQuyuValue(spinnerQu, mClients.get(0).getArea());
                }catch (Exception ee ){}
            }
        }

    }
    void madeUI2(String result){
        Gson gson = new Gson();
        // The reply is an object whose data field holds the rows, unlike the plain array that
        // madeUI reads.
        CommonData budians = gson.fromJson(result, CommonData.class);
        CommonAdapter commonAdapter = new CommonAdapter(MyApplication.PubContent);
        if (mKind == 3) {
            // The adapter is attached before setDatas, so the selection event that follows sees
            // the new rows.
            spinnerBudian.setAdapter(commonAdapter);
        } else if (mKind == 4) {
            commonAdapter.setShowDataIndex(4);
            spinnerZhongduan.setAdapter(commonAdapter);
        }
        commonAdapter.setDatas(budians.getData());
        if (mKind == 3) {
            if (mClients != null && mClients.size() > 0) {
                try {
                    setSpinnerCommonValue(spinnerBudian, mClients.get(0).getBdid());
                } catch (Exception ee) {
                }
            }
        } else  if (mKind == 4) {
            if (mClients != null && mClients.size() > 0) {
                try {
                    setSpinnerCommonValue(spinnerZhongduan, mClients.get(0).getZdid());
                } catch (Exception ee) {
                }
            }
        }
    }
    int mKind=1;
    /**
     * Stores kind in mKind before posting so the reply reaches the matching spinner. The host
     * receives form fields kind and, when areacode is not empty, p.
     */
    void getDataFromHost(int kind,String areacode) {

        mKind=kind;
        RequestParams params = new RequestParams(MyApplication.BaseWeb + "save/admin/getarea.php");
        params.addBodyParameter("kind",""+kind);
        if (!"".equals(areacode)){
            params.addBodyParameter("p",areacode);
        }
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        madeUI(result);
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
                        // A cancelled request only shows a toast; the spinner keeps its previous
                        // contents.
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Used for the spinnerBudian and spinnerZhongduan levels; the reply goes to madeUI2, which
     * also reads mKind to choose its target.
     */
    void getDataFromHostByControlor(String gongneng, String json) {
        RequestParams params = new RequestParams(MyApplication.BaseWeb + "save/admin/controlor.php");
        // 如果不需要缓存, 或者已经处理好缓存, 禁用offline缓存.
        params.setCacheMaxAge(0L);
        // 使用json的utf8post
        params.setAsJsonContent(true);
        // The whole request is this raw JSON text; the gongneng argument is not sent separately.
        params.setBodyContent(json);
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        madeUI2(result);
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

    /**
     * Pairs devices[i] with devicesPath[i] by index. The device name becomes areaname and the path
     * becomes area, so the path is what gets matched and saved.
     */
    void listChuankou() {
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        String[] devices = serialPortFinder.getAllDevices();
        String[] devicesPath = serialPortFinder.getAllDevicesPath();
        List<Quyu> beanList = new ArrayList<Quyu>();

        for (int i = 0; i < devices.length; i++) {
            Quyu bean = new Quyu();
            bean.setArea(devicesPath[i]);
            bean.setAreaname(devices[i]);
            beanList.add(bean);
        }
        QuyuAdapter quyuAdapter = new QuyuAdapter(MyApplication.PubContent);
        spinnerChuankou.setAdapter(quyuAdapter);
        quyuAdapter.setDatas(beanList);
        if (mClients != null && mClients.size()>0) {
            try {
                // The stored value is a device path, so it is compared against the area of each
                // entry built above.
                setSpinnerQuyuValue(spinnerChuankou, mClients.get(0).getChuankou());
            } catch (Exception ee) {
            }
        }

    }

    /**
     * Shared with ParentActivity.mMySerial. Once created it is reused, so choosing another port
     * later does not open a new connection.
     */
    MySerial mySerial = null;

    private class btCheckerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The button text changes to the current uptime, giving a visible sign of each press.
            mButtonCheck.setText(""+ SystemClock.uptimeMillis());
            MyApplication.comTest = true;
            Quyu chuankou = (Quyu) spinnerChuankou.getSelectedItem();
            String ck=chuankou.getArea();
            if (MyApplication.ParentActivity.mMySerial!=null) {
                mySerial = MyApplication.ParentActivity.mMySerial;
            }else {
                // The port is opened only when the parent holds no connection yet, using the path
                // selected at that moment.
                MyApplication.ParentActivity.mMySerial=new MySerial(ck);
                mySerial = MyApplication.ParentActivity.mMySerial;
            }

            String std = String.valueOf(mTongdao.getText());
            // An empty or non-numeric channel field sends nothing.
            int td;
            try {
                td = Integer.parseInt(std);
            } catch (NumberFormatException e) {
                return;
            }
            // Builds a one-item test order with zero price and fixed dates. Only its single item
            // is kept afterwards, through mCurrentCoffee.
            CoffeeJsonClass coffeeJsonClass = new CoffeeJsonClass();
            coffeeJsonClass.data = new ArrayList<>();
            CoffeeData coffeeData = new CoffeeData();
            coffeeData.dingdanhao = ck;
            coffeeData.leixing = 1;
            coffeeData.pinzhong = td;
            coffeeData.shuliang = 1;
            coffeeData.danjia = 0.0;
            coffeeData.jine = 0.0;
            coffeeData.zdid = MyApplication.Zdid;
            coffeeJsonClass.setDingdanhao(ck);
            coffeeJsonClass.setJine(0.0);
            coffeeJsonClass.setKind(1);
            coffeeJsonClass.setStatus(1);
            coffeeJsonClass.setZdid(MyApplication.Zdid);
            coffeeJsonClass.setXiadan("2015-01-01");
            coffeeJsonClass.setZhifu("2016-01-01");

            coffeeJsonClass.data.add(coffeeData);

            // This is the same object as coffeeData, so its leixing ends at 0 rather than the 1
            // set above.
            MyApplication.ParentActivity.mCurrentCoffee=coffeeJsonClass.getData().get(0);
            MyApplication.ParentActivity.mCurrentCoffee.leixing = 0;

            MyLog.d("serialtest","td="+td);
            // Channel 10 gives "a", padded to "0a", so "FA000600240a" is sent; 255 gives "ff".
            // Values above 255 give three or more digits, and negatives give the eight-digit
            // two's-complement form, so the string grows to match.
            String shi = Integer.toHexString(td);

            // pad the channel number to two hex digits
            if (shi.length() < 2) {
                shi = "0" + shi;
            }
            MyLog.d("serialtest","hex="+shi);
            mySerial.send("FA00060024"+shi);
        }
    }

    private class btListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The board number is the entry text with 板卡 removed, so "板卡2" gives 2.
            int kind = Integer.parseInt(spinnerBanka.getSelectedItem().toString().replace("板卡",""));

            TClient client;
            // Reusing element 0 means that fields set below change the in-memory record even when
            // the bit-rate check later returns early.
            if (mClients == null || mClients.size() == 0) {
                client = new TClient();
            } else {
                client = mClients.get(0);
            }
            // The id is fixed at 1, keeping the configuration as a single row.
            client.setId(1);
            client.setZdid(((CommonData.DataBean) spinnerZhongduan.getSelectedItem()).get$1$());
            client.setBdid(((CommonData.DataBean) spinnerBudian.getSelectedItem()).get$1$());
            client.setArea(((Quyu) spinnerQu.getSelectedItem()).getArea());
            client.setWebbase(mWebBase.getText().toString());
            client.setWebzhifu(mWebZhifu.getText().toString());
            client.setWebdb(mWebOper.getText().toString());
            client.setChuankou(((Quyu) spinnerChuankou.getSelectedItem()).getArea());
            // An empty bit-rate field aborts the save before anything is stored.
            try {
                client.setBitrate(Integer.parseInt(String.valueOf(mBitRate.getText())));
            } catch (NumberFormatException e) {
                return;
            }
            client.setNomic(kind);
            // Updated only after the bit rate has parsed; later test orders from the check button
            // carry this value.
            MyApplication.Zdid = ((CommonData.DataBean) spinnerZhongduan.getSelectedItem()).get$1$();

            // A new row is added and then reloaded, so mClients holds the stored record and later
            // saves take the saveClient path.
            if (mClients == null || mClients.size() == 0) {
                clientOper.addClient(client);
                mClients = clientOper.loadClient();
            } else {
                clientOper.saveClient(client);
            }


            // Asks the host to set field $9$ to 1 on the area_zhongduan row whose $1$ equals the
            // saved zdid, inserted without quotes.
            String jsonToHost = "{" +
                    "\"gongneng\": \"area_zhongduan\"," +
                    " \"do\": \"u\"," +
                    " \"data\": {\"$9$\":1}, " +
                    "\"tiaojian\": {\"$1$\": " + client.getZdid() + "}}";
            MyApplication.getDataFromHostByControlor("area_zhongduan", jsonToHost);

            // Marks the parent activity as having received a saved setup.
            MyApplication.ParentActivity.mSettingRet=1;
            MyApplication.promptDialog.showSuccess("保存完成");
            MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "weihu", "002", "配置终端");

        }
    }

}
