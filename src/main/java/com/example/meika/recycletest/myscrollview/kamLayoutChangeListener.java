/*
 * Package-private callback interface with a single no-argument method onLayoutChange.
 */
package com.example.meika.recycletest.myscrollview;

interface kamLayoutChangeListener {
    void onLayoutChange();
}
