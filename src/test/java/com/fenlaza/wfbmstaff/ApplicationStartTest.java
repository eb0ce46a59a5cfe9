/*
 * Single Robolectric test of application start-up: the created application must be the singleton,
 * its private db_files directory must hold eab.db, and region queries must return data.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlaza.wfbmstaff.db.WFDB;
import com.fenlaza.wfbmstaff.model.Region;
import com.fenlaza.wfbmstaff.util.MainConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /** The manifest's ApplicationContext starts, copies the bundled eab.db and reads its regions. */
    @Test
    public void startCopiesRegionDatabase() {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The application object Robolectric created must be the one that
        // ApplicationContext.instance() returns.
        assertEquals(app, ApplicationContext.instance());
        assertTrue(new File(app.getDir("db_files", Context.MODE_PRIVATE), "eab.db").isFile());

        // Province code 440000 yields its two cities in this order, while MainConfig.cityList
        // holds six entries after start-up.
        List<Region> cities = WFDB.getInstance(app, null).loadRegion("440000");
        assertEquals(2, cities.size());
        assertEquals("广州市", cities.get(0).getName());
        assertEquals("深圳市", cities.get(1).getName());
        assertEquals(6, MainConfig.cityList.size());
    }
}
