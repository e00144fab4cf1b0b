package com.example.meika.recycletest;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2, 10, 11, 12: first run, basic settings, maintenance login, restock, other settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Harness {

    @Test
    public void firstRunOpensSettingsWithThreeTabs() throws Exception {
        launch();
        next(LoginActivity.class);
        SettingsActivity settings = next(SettingsActivity.class);
        TabLayout tabs = settings.findViewById(R.id.myTab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("基础参数", tabs.getTabAt(0).getText());
        assertEquals("补货设置", tabs.getTabAt(1).getText());
        assertEquals("其他设置", tabs.getTabAt(2).getText());
    }
}
