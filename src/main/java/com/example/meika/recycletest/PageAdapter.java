/*
 * Builds the fragment for each settings tab by position: 0 and 1 map to their own fragments, and
 * every other position maps to ElesFragment. getCount returns the tab count given at construction,
 * so that count must match the tabs.
 */
package com.example.meika.recycletest;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 系统配置的三个页面，顺序与标签一致：基础参数、补货设置、其他设置
 */
public class PageAdapter extends FragmentPagerAdapter {
    private int mNumOfTabs;

    public PageAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BasicFragment();
            case 1:
                return new BuhuoFragment();
            default:
                return new ElesFragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
