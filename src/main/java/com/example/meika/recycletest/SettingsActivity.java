/*
 * Settings screen with three tabs backed by a ViewPager. The tab listener moves the pager, and
 * TabLayoutOnPageChangeListener moves the tab indicator back, so the two stay in step. onStart
 * checks storage permission and logs the login of MyApplication.loginUser to savelogs.php;
 * onDestroy clears MyApplication.comTest.
 */
package com.example.meika.recycletest;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private TabLayout myTab ;
    private ViewPager viewPage ;
    private PageAdapter adapter ;

    TitleView titleView ;

    private String myTitle[] = new String[]{"基础参数", "补货设置", "其他设置"};
    private Fragment myFragment[] = new Fragment[]{new BasicFragment(), new BuhuoFragment(), new ElesFragment()};
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    public int mSettings = 2 ;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_settings );

        viewPage = findViewById( R.id.viewPage );
        myTab = findViewById( R.id.myTab );
        myTab.setSelectedTabIndicatorColor( Color.GRAY );

        myTab.addTab(this.myTab.newTab().setText( "基础参数" ) );
        myTab.addTab(this.myTab.newTab().setText( "补货设置" ) );
        myTab.addTab(this.myTab.newTab().setText( "其他设置" ) );

        // PageAdapter receives the tab count, three here, and must map positions 0 to 2 in the
        // same order as the tabs above, because a tab's position goes straight to setCurrentItem.
        this.viewPage.setAdapter( new PageAdapter( getSupportFragmentManager(),
                this.myTab.getTabCount() ) ) ;
        this.viewPage.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( this.myTab ));

        titleView = findViewById( R.id.title ) ;
        titleView.setTitleText( "系统配置" );

        this.myTab.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected( TabLayout.Tab tab ) {
                viewPage.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected( TabLayout.Tab tab ) {

            }

            @Override
            public void onTabReselected( TabLayout.Tab tab ) {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.verifyStoragePermissions(this);
        // Runs on every start, so each return to this screen logs another login entry.
        MyApplication.postLogData(MyApplication.OperaterWeb + "savelogs.php", "weihu", "001", MyApplication.loginUser + "登录系统");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.comTest = false ;
    }
}
