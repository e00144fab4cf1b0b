/*
 * Declares a single no-argument callback, onLayoutChange, visible only within this package.
 */
package com.example.meika.recycletest;

interface kamLayoutChangeListener {
     void onLayoutChange();// 接口需要实现的方法
}
