/*
 * Tests AdSystem.init and ApiManager.requestSchedule against the next-run time stored under dbtime
 * in the dbfile preferences. With no stored time, init keeps the keys in ApiConfig, but its status
 * request ends in NET_ERROR and isInit stays false. With a time still ahead, init completes
 * locally: it creates the image and video cache folders and the shared ImageLoader.
 * requestSchedule succeeds at once while the time is ahead; once the time has passed it fails with
 * NET_ERROR, and it reaches the host lookup only when a network is active.
 */
package com.db.android.api;

import static com.db.android.api.AdTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.db.android.api.core.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    private AdSystem system;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The logged() checks depend on debug output. isInit is static, so it is reset here to
        // give each test a fresh start.
        AdSystem.setDebug(true);
        AdSystem.isInit = false;
        // The SDK keeps the first application it was given; its preferences are the ones it reads.
        system = AdSystem.getInstance(RuntimeEnvironment.getApplication());
        prefs = system.application.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
    }

    @Test
    public void initKeepsTheKeysAndEndsInNetErrorWithoutAStoredTime() {
        // Removed so init finds no stored time, whatever an earlier test left behind.
        prefs.edit().remove("dbtime").commit();
        system.init("key1", "secret1", "channel1");

        assertEquals("key1", ApiConfig.getAppKey());
        assertEquals("secret1", ApiConfig.getAppSecret());
        assertEquals("channel1", ApiConfig.channel);
        // The status call fails with 10001 NET_ERROR, and init is left unfinished.
        assertTrue(logged("getAppStatus failcode:10001,msg:NET_ERROR"));
        assertFalse(AdSystem.isInit);
    }

    @Test
    public void aFutureStoredTimeRunsTheLocalInit() {
        // Cleared so the assert below proves this init created the loader.
        ImageLoader.instance = null;
        // The time is an hour ahead and has not passed, so init takes the local path.
        prefs.edit().putLong("dbtime", System.currentTimeMillis() + 3600000).commit();
        system.init("key2", "secret2", "channel2");

        assertTrue(AdSystem.isInit);
        // The images folder lies under the app cache dir, and both it and the videos folder exist
        // on disk.
        assertEquals(system.application.getCacheDir() + "/images", ApiConfig.imagesCacheDir);
        assertTrue(new File(ApiConfig.imagesCacheDir).isDirectory());
        assertTrue(new File(ApiConfig.videosCacheDir).isDirectory());
        assertNotNull(ImageLoader.instance);
        // AdImageLoader wraps the same shared ImageLoader instance, not a second one.
        assertEquals(ImageLoader.instance, AdImageLoader.getInstance(system.application).loader);
    }

    @Test
    public void scheduleAsksAgainOnlyWhenTheStoredTimeHasPassedAndTheNetworkIsUp() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences appPrefs = app.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
        // Initialised first, because each requestSchedule below goes through getInstance.
        ApiManager.init(app);
        AdTestSupport.Recorder stored = new AdTestSupport.Recorder();
        // The time is a minute ahead, so the listener gets success with the text on schedule.
        appPrefs.edit().putLong("dbtime", System.currentTimeMillis() + 60000).commit();
        ApiManager.getInstance(app).requestSchedule(app, stored);
        assertEquals(Collections.singletonList("ok:on schedule"), stored.calls);

        AdTestSupport.Recorder passed = new AdTestSupport.Recorder();
        // The time passed a second ago, so a request goes out: the log shows the host lookup, and
        // the request ends in NET_ERROR.
        appPrefs.edit().putLong("dbtime", System.currentTimeMillis() - 1000).commit();
        ApiManager.getInstance(app).requestSchedule(app, passed);
        assertEquals(Collections.singletonList("fail:10001:NET_ERROR"), passed.calls);
        assertTrue("the host was looked up", logged("ctime host is resolve"));

        // The log is cleared so the lookup check below sees only this call's lines.
        ShadowLog.clear();
        // With no active network the result is the same NET_ERROR, but it stops before the host
        // lookup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdTestSupport.Recorder offline = new AdTestSupport.Recorder();
        ApiManager.getInstance(app).requestSchedule(app, offline);
        assertEquals(Collections.singletonList("fail:10001:NET_ERROR"), offline.calls);
        assertFalse("offline stops before the host lookup", logged("ctime host is resolve"));
    }
}
