/*
 * Maintenance screen: the fragment inflates fragment_eles, and onStart binds each button to a
 * private listener and fills the spinner with two fixed entries. Each listener performs one device
 * action, such as running shell commands through MyApplication.execShell, sending a serial frame,
 * showing the home screen or exiting. Most listeners also post a log entry to OperaterWeb +
 * "savelogs.php" under "weihu" with their own code. onStart looks up every view inside
 * mViewFragment, so it relies on the framework calling onCreateView first.
 */
package com.example.meika.recycletest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.meika.recycletest.spinners.Quyu;
import com.example.meika.recycletest.spinners.QuyuAdapter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ElesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    boolean ready = false;
    View mViewFragment;

    TextView textViewIp;
    Spinner spinnerChuankou;
    Button buttonKaisuo;

    /**
     * The strings travel in the argument Bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static ElesFragment newInstance(String param1, String param2) {
        ElesFragment fragment = new ElesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ElesFragment() {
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
        mViewFragment =  inflater.inflate(R.layout.fragment_eles, container, false);
        return mViewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // ready starts false, so the first onStart always looks up the views; while it stays
        // false, each later onStart attaches fresh listeners that replace the previous ones.
        if(ready) return;
        buttonKaisuo = mViewFragment.findViewById(R.id.kaisuo);
        buttonKaisuo.setOnClickListener(new btKaisuoListener());
        Button cq = mViewFragment.findViewById(R.id.reboot);
        cq.setOnClickListener(new btCqListener());
        Button adb = mViewFragment.findViewById(R.id.recontentadb);
        adb.setOnClickListener(new btAdbListener());
        Button exit = mViewFragment.findViewById(R.id.exit);
        exit.setOnClickListener(new btExitListener());
        Button desktop = mViewFragment.findViewById(R.id.desktop);
        desktop.setOnClickListener(new btDeskTopListener());

        textViewIp = mViewFragment.findViewById(R.id.contentIp);
        spinnerChuankou = mViewFragment.findViewById(R.id.chuankou);
        listChuankou();
    }

    /**
     * Joins the host address of every non-loopback IPv4 address on all interfaces, with no
     * separator between them. Returns "" when none is found and null on SocketException.
     */
    public String getLocalIPAddress() {
        try {
            String ip = "";
            Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces();
            while (mEnumeration.hasMoreElements()) {
                NetworkInterface intf = mEnumeration.nextElement();
                Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();
                    while (enumIPAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIPAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ip += inetAddress.getHostAddress().toString();
                        }
                    }
            }
            // Only a '%' after the first character triggers this. Two parts return the tail, so
            // "a%b" gives "b". More parts are joined after the first, so "a%b%c" gives "bc". "a%"
            // gives "" because split drops trailing empty parts.
            if(ip.indexOf("%") > 0){
                String ip1= "";
                String[] ips = ip.split("%");
                if( ips.length == 2) return ips[1];
                for (int i=1;i < ips.length;i++){
                    ip1 += ips[i];
                }
                return ip1;
            }
            return ip;
        } catch (SocketException ex) {
            Log.e("Error", ex.toString());
        }
        return null;
    }
    /**
     * Builds two entries with areas "00" and "01" (from "0" + i), attaches the adapter before
     * handing it the data, then preselects "00"; any exception from that selection is swallowed.
     */
    void listChuankou() {
        List<Quyu> ck = new ArrayList<Quyu>();
        Quyu quyu;
        for (int i = 0; i < 2; i++) {
            quyu = new Quyu();
            quyu.setArea("0" + i);
            quyu.setAreaname((i+1) + "号柜");
            ck.add(quyu);
        }
        QuyuAdapter adapter = new QuyuAdapter(
                MyApplication.PubContent);
        spinnerChuankou.setAdapter(adapter);
        adapter.setDatas(ck);
        try{
            setSpinnerQuyuValue(spinnerChuankou,"00");
        }catch(Exception ex){

        }
    }
    /**
     * Scans positions in order and selects the first item whose area equals zhi, leaving the
     * selection unchanged when none matches; an item with a null area makes equals throw.
     */
    void setSpinnerQuyuValue(Spinner spinner,String zhi){
        int i;
        for(i=0;i<spinner.getCount();i++){
            Quyu quyu = (Quyu) spinner.getItemAtPosition(i);
            if(quyu.getArea().equals(zhi)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
    private class btAdbListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            // The port property must be set before adbd is stopped and started, since adbd reads
            // it at startup; the IP shown afterwards is what a client connects to on port 5555.
            MyApplication.execShell("setprop service.adb.tcp.port 5555");
            MyApplication.execShell("stop adbd");
            MyApplication.execShell("start adbd");
            textViewIp.setText(getLocalIPAddress());
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "weihu", "005", "开启终端服务");

        }
    }
    private class btExitListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            System.exit(0);

            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "weihu", "007", "重启程序");
        }
    }
    private class btDeskTopListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            // ACTION_MAIN with CATEGORY_HOME resolves to the home app, so the device shows its
            // home screen.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "weihu", "006", "返回桌面");
        }
    }
    private class btCqListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            // The log is posted before the 2000 ms pause and the reboot command, because nothing
            // placed after reboot can be counted on to run.
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "weihu", "004", "终端重启");

            MyApplication.sleep(Thread.currentThread(),2000);
            MyApplication.execShell("reboot");

        }
    }

    private class btKaisuoListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            // The selected area is spliced into the frame: "00" sends "FA0006002E01", "01" sends
            // "FA0106002E01". With no selection getSelectedItem returns null and getArea throws.
            String xuhao = ((Quyu) spinnerChuankou.getSelectedItem()).getArea();
            MyLog.d("kaisuo",xuhao);
            MyApplication.ParentActivity.mMySerial.send("FA" + xuhao + "06002E01");
            MyApplication.postLogData(MyApplication.OperaterWeb+"savelogs.php", "weihu", "008", "开锁" + xuhao);

        }
    }
}
