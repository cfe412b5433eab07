/*
 * Tests the SDK's request layer. ApiManager.init queues a device-info upload on the main looper
 * only while the upload flag is false, and a failed upload leaves the flag false. An error report
 * is posted, and its failure is logged with its URL. Three response callbacks turn a reply's code
 * into onSuccess or onFail, each with its own failure codes, and the status callback stores
 * nextTime under dbtime or resets it to 0. A failed chained media download reaches the outer
 * listener and clears the ad's downloading flag.
 */
package com.db.android.api;

import static com.db.android.api.AdTestSupport.await;
import static com.db.android.api.AdTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.db.android.api.constant.ApiUrls;
import com.db.android.api.model.AdRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void reportsArePostedAndEndInTheCodesOwnFailureCodes() throws Exception {
        // Debug is turned on because the waits below look for log lines.
        AdSystem.setDebug(true);
        Context app = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = app.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
        // Once uploaded (flag set), init schedules no upload.
        prefs.edit().putBoolean("isUploadDeviceInfos", true).commit();
        ApiManager.init(app);
        // Duration.ZERO as the next task time means nothing is queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        prefs.edit().putBoolean("isUploadDeviceInfos", false).commit();
        ApiManager.init(app);
        // Advancing the looper clock five seconds runs the upload that init queued with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        await(() -> logged("postDeviceInfo failcode:10001"));
        // The upload failed, so the flag stays false and a later init will queue it again.
        assertFalse(prefs.getBoolean("isUploadDeviceInfos", false));

        ApiManager.reportErrorCode(app, "boom", 7);
        // The failed report is logged as request fail followed by its URL.
        await(() -> logged("request fail " + ApiUrls.ERROR_REPORT_URL));
    }

    @Test
    public void responseCallbacksTurnTheCodeIntoSuccessOrFailure() {
        AdTestSupport.Recorder json = new AdTestSupport.Recorder();
        JsonResponseCallback jsonCheck = new JsonResponseCallback(null, json);
        jsonCheck.onSuccess("u", "{\"code\":0}");
        jsonCheck.onSuccess("u", "{\"code\":3,\"msg\":\"m\"}");
        jsonCheck.onSuccess("u", "not json");
        jsonCheck.onSuccess("u", "");
        jsonCheck.onFail(500, "down");
        // Code 0 passes the whole body to onSuccess. Any other code goes to onFail with that code
        // and msg, text that isn't JSON gives 10002 JSON_ERROR, and a transport failure keeps its
        // message but is reported as 10002 instead of 500.
        assertEquals(Arrays.asList("ok:{\"code\":0}", "fail:3:m", "fail:10002:JSON_ERROR", "fail:10002:down"),
                json.calls);

        AdTestSupport.Recorder post = new AdTestSupport.Recorder();
        PostResponseCallback postCheck = new PostResponseCallback(null, post);
        postCheck.onSuccess("u", "{\"code\":3,\"msg\":\"m\"}");
        postCheck.onSuccess("u", "not json");
        postCheck.onFail(500, "down");
        // The post callback maps differently: a nonzero code becomes 10002 with the reply's msg,
        // bad JSON gives 10003, and a transport failure gives 10001.
        assertEquals(Arrays.asList("fail:10002:m", "fail:10003:JSON_ERROR", "fail:10001:down"), post.calls);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dbfile", 0);
        AdTestSupport.Recorder status = new AdTestSupport.Recorder();
        AppStatusCallback statusCheck = new AppStatusCallback(null, 0, prefs, status);
        statusCheck.onSuccess("u", "{\"code\":0,\"nextTime\":123}");
        // A code of 0 stores nextTime, here 123, under dbtime, the key that init and
        // requestSchedule read.
        assertEquals(123, prefs.getLong("dbtime", 0));
        statusCheck.onSuccess("u", "{\"code\":4,\"msg\":\"n\"}");
        assertEquals(Arrays.asList("ok:{\"code\":0,\"nextTime\":123}", "fail:4:n"), status.calls);
        // The failed reply set dbtime to 0 rather than removing it; otherwise the default of -1
        // would come back.
        assertEquals(0, prefs.getLong("dbtime", -1));
    }

    @Test
    public void aFailedMediaDownloadIsPassedOnAndEndsTheDownloading() {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        AdRecord ad = AdInfoDaoTest.ad("media", 41, now, now + 60000, "1");
        ad.setSaved(0);
        // The ad starts unsaved and downloading, so only the failure can bring downloading back to
        // 0.
        ad.setDownloading(1);
        AdInfoDao.getInstance(app).saveOrUpdate(ad);
        AdTestSupport.Recorder outer = new AdTestSupport.Recorder();
        // The failure's code and message reach the outer listener unchanged.
        new ChainedDownloadCallback(null, ad, app, outer).onFail(10001, "NET_ERROR");
        assertEquals(Collections.singletonList("fail:10001:NET_ERROR"), outer.calls);
        assertEquals(0, AdInfoDao.getInstance(app).findAd("media").getDownloading());
    }
}
