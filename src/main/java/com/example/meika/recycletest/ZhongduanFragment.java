/*
 * Supplies a fragment whose whole UI is inflated from fragment_zhongduan without attaching it to
 * the container, leaving that to the fragment manager.
 */
package com.example.meika.recycletest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ZhongduanFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //重写onCreateView方法，绑定布局文件
        return inflater.inflate(R.layout.fragment_zhongduan,container,false);
    }
}
