/*
 * A background thread that checks timing fields shared with MyApplication and ParentActivity every
 * 30 s until MyApplication.IsExit is true. From those checks it posts messages to
 * ParentActivity.mHandler, and it ends the process when no buttons have loaded. On every tenth
 * pass it calls Buxie, which resends stored TSell rows one at a time and waits on
 * MyApplication.buxieOk between them. run only starts DoCheck; disableApp, scanLocalInstallAppList
 * and Find run only when called directly.
 */
package com.example.meika.recycletest;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.example.meika.recycletest.database.oper.SellOper;
import com.example.meika.recycletest.database.tableclass.TSell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckTime extends Thread {
   public void DoCheck(){
          // IsExit is tested only at the top, so stopping can wait for a 30 s sleep and a whole
          // Buxie run.
          while (MyApplication.IsExit==false){
                  // Any exception from the checks, such as a NullPointerException while
                  // ParentActivity is still null, is printed, and the loop goes on to the sleep.
                  try {
                      // Ends the process when no buttons are loaded and more than 60,000 ms of
                      // uptime have passed since guanggaoActiveTime; with that at 10,000 and
                      // uptime at 75,000, the gap of 65,000 triggers it. uptimeMillis does not
                      // count deep sleep.
                      if(( MyApplication.ParentActivity.ListButton ==null||
                              MyApplication.ParentActivity.ListButton.size()==0)&&
                              SystemClock.uptimeMillis()- MyApplication.guanggaoActiveTime>1*60*1000){
                          System.exit(0);
                      }
                      // 30*60*1000 is 1,800,000 ms. mActiveTime is reset before the message is
                      // sent, which also delays the three-minute check below.
                      if(MyApplication.guanggaoActivityLiving&&SystemClock.uptimeMillis()-MyApplication.guanggaoActiveTime>30*60*1000){
                          MyApplication.ParentActivity.mActiveTime=SystemClock.uptimeMillis();
                          MyApplication.ParentActivity.mHandler.sendEmptyMessage(10002);
                  }
                      // After 180,000 ms it sends 104 and resets mActiveTime, and it sends 10001
                      // as well only while guanggaoActivityLiving is false.
                      if(SystemClock.uptimeMillis()- MyApplication.ParentActivity.mActiveTime>3*60*1000){
                          MyApplication.ParentActivity.mHandler.sendEmptyMessage(104);
                          MyApplication.ParentActivity.mActiveTime=SystemClock.uptimeMillis();
                          if(!MyApplication.guanggaoActivityLiving){
                              MyApplication.ParentActivity.mHandler.sendEmptyMessage(10001);
                          }
                      }
                  }catch (Exception ex){
                      ex.printStackTrace();
                  }
                   // Each pass sleeps 30 s; every tenth pass, about every five minutes, calls
                   // Buxie outside the try, so an exception from Buxie ends the thread.
                   MyApplication.sleep(Thread.currentThread(), 30000);
                  MyApplication.CheckJishu++;
                  if(MyApplication.CheckJishu%10==0){
                      Buxie();
                  }
          }
   }
    /**
     * For each stored row it clears buxieOk, posts to savedetail.php when kind is 2 and to
     * savemain.php otherwise, then blocks until buxieOk turns true. The reload inside the loop
     * does not change the for-each, which keeps walking the list it loaded first.
     */
    void Buxie(){
        SellOper sellOper=new SellOper();
        List<TSell> tSellList= sellOper.loadSellInfo();
        // A null result means nothing is stored to resend.
        if(tSellList==null)return;
        for (TSell tSell : tSellList) {
            MyApplication.buxieOk=false;
            String url="savemain.php";
            if(tSell.kind==2)url="savedetail.php";
            SaveChuhuoBuxie saveChuhuo=new SaveChuhuoBuxie(url,tSell);
            saveChuhuo.Save();
            tSellList= sellOper.loadSellInfo();
            // Polls each second with no timeout; if buxieOk never turns true, this thread and
            // DoCheck stay here.
            while (MyApplication.buxieOk==false){
                MyApplication.sleep(Thread.currentThread(),1000);
            }
        }

    }
    /**
     * Passes "pm disable <name>" to execShell for every installed package that is neither in this
     * list nor contains "meika.mkcoffee".
     */
    void disableApp(){
        List<String> listPackage=new ArrayList<>();
        listPackage.add("com.android.providers.telephony");
        listPackage.add("com.android.providers.calendar");
        listPackage.add("com.android.providers.media");
        listPackage.add("com.android.wallpapercropper");
        listPackage.add("com.speedsoftware.rootexplorer");
        listPackage.add("com.android.documentsui");
        listPackage.add("com.android.externalstorage");
        listPackage.add("com.android.htmlviewer");
        listPackage.add("com.android.mms.service");
        listPackage.add("com.android.providers.downloads");
        listPackage.add("com.lbe.security");
        listPackage.add("siir.es.adbWireless");
        listPackage.add("com.jtschohl.androidfirewall");
        listPackage.add("com.android.defcontainer");//attention!
        listPackage.add("com.android.providers.downloads.ui");
        listPackage.add("com.android.pacprocessor");
        listPackage.add("com.android.certinstaller");
        listPackage.add("android");//attention!
        listPackage.add("com.android.contacts");
        listPackage.add("com.android.launcher3");
        listPackage.add("com.android.provision");
        listPackage.add("com.android.statementservice");
        listPackage.add("com.android.wallpaper.holospiral");
        listPackage.add("com.android.calendar");
        listPackage.add("com.android.providers.settings");
        listPackage.add("com.android.dreams.basic");
        listPackage.add("com.android.inputdevices");
        listPackage.add("com.android.musicfx");
        listPackage.add("com.example.meika.mkcoffee");
        listPackage.add("com.android.server.telecom");
        listPackage.add("com.android.keychain");
        listPackage.add("com.android.dialer");
        listPackage.add("com.google.android.packageinstaller");
        listPackage.add("com.android.proxyhandler");
        listPackage.add("com.android.inputmethod.latin");
        listPackage.add("com.android.managedprovisioning");
        listPackage.add("com.android.smspush");
        listPackage.add("com.android.settings");
        listPackage.add("com.android.vpndialogs");
        listPackage.add("com.softwinner.dragonphone");
        listPackage.add("com.android.phone");
        listPackage.add("com.android.shell");
        listPackage.add("com.android.providers.userdictionary");
        listPackage.add("com.android.location.fused");
        listPackage.add("com.android.deskclock");
        listPackage.add("com.android.systemui");
        listPackage.add("com.android.bluetoothmidiservice");
        listPackage.add("com.android.bluetooth");
        listPackage.add("com.android.development");
        listPackage.add("com.android.providers.contacts");
        listPackage.add("com.android.captiveportallogin");
        listPackage.add("com.android.camera2");
        listPackage.add("com.android.chrome");
        listPackage.add("com.android.galaxy4");
        listPackage.add("com.bjw.ComAssistant");
        listPackage.add("com.google.android.videos");
        listPackage.add("com.google.android.webview");



        List<String> list=scanLocalInstallAppList( MyApplication.ParentActivity.getPackageManager());
        Iterator<String> it = list.iterator();
        while (it.hasNext()){
            String packageName= it.next();
            if(listPackage.contains(packageName)){
                continue;
            }
            // This substring test spares any package containing that text, beyond the exact names
            // listed.
            if(packageName.contains("meika.mkcoffee"))continue;
            String s="pm disable "+ packageName;
            MyApplication.execShell(s);
        }
    }
    /**
     * Returns the package name of each installed package; if the query throws, it logs and returns
     * the names collected so far, which may be none.
     */
    public List<String> scanLocalInstallAppList(PackageManager packageManager) {
        List<String> myAppInfos = new ArrayList<String>();
        try {
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                myAppInfos.add(packageInfo.packageName);
            }
        } catch (Exception e) {
            MyLog.e("pkg", "===============获取应用包信息失败");
        }
        return myAppInfos;
    }
    /**
     * Returns true when any entry's getKucun is below 1, or when every entry is below 2, and false
     * when the list is null. Values 1,1,1 give jishu 3, equal to the size, so the result is true;
     * 1,5 give false; an empty list gives 0 == 0, so true.
     */
    boolean Find(){
        int jishu=0;
        if( MyApplication.ParentActivity.ListButton ==null)return false;
        for (PicButtonView os :MyApplication.ParentActivity.ListButton ){
            if(os.getKucun()<1)return true;
            if(os.getKucun()<2)jishu++;
        }
      if(jishu== MyApplication.ParentActivity.ListButton.size())return true;
        return false;
    };
    /**
     * Runs DoCheck, so the thread lives until IsExit is set.
     */
    @Override
    public void run() {
        super.run();
        DoCheck();
    }
}
