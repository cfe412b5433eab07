/*
 * Tests the ad store through its singleton DAO. Saving the same id twice updates the record,
 * getAd(position) returns the open ad with the larger ctime, and listAds leaves out ads that are
 * not yet open. An expired ad is deleted together with its cached image, show caps can block an
 * ad, and clearAll empties the store while leaving it usable. Other test classes reuse ad() to
 * build their records.
 */
package com.db.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.db.android.api.model.AdRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdInfoDaoTest {

    /**
     * One hour in milliseconds, used to place open and close dates on either side of now.
     */
    static final long HOUR = 3600000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every test shares this one store, so each test uses its own ad ids and positions to keep its
     * results apart.
     */
    private final AdInfoDao dao = AdInfoDao.getInstance(app);

    /**
     * Dates are stored as strings of epoch milliseconds. Each record starts with saved 1, type 1
     * and one image URL built from its id, which the expiry test relies on.
     */
    static AdRecord ad(String id, int position, long open, long close, String ctime) {
        AdRecord ad = new AdRecord();
        ad.setAdId(id);
        ad.setAdPosition(position);
        ad.setOpenDate(String.valueOf(open));
        ad.setCloseDate(String.valueOf(close));
        ad.setCtime(ctime);
        ad.setAdMediaUrls("[\"http://127.0.0.1/" + id + ".png\"]");
        ad.setAdType(1);
        ad.setSaved(1);
        return ad;
    }

    /**
     * Stores an ad that opened an hour ago and closes in an hour, with the given caps and shown
     * count, then reports whether its position yields an ad. The id is made from the position, so
     * each call gets a record of its own.
     */
    private boolean shown(int position, int daily, int total, int times) {
        long now = System.currentTimeMillis();
        AdRecord ad = ad("cap" + position, position, now - HOUR, now + HOUR, "1");
        ad.setDailyFreq(daily);
        ad.setTotalFreq(total);
        ad.setTimes(times);
        dao.saveOrUpdate(ad);
        return dao.getAd(position) != null;
    }

    @Test
    public void theStoreKeepsAdsAndReturnsTheNewestValidOne() {
        long now = System.currentTimeMillis();
        AdRecord older = ad("older", 11, now - HOUR, now + HOUR, "100");
        dao.saveOrUpdate(older);
        // Saving the same object again after changing a field must update the record, not add one;
        // the read below gets 9.
        older.setSeconds(9);
        dao.saveOrUpdate(older);
        dao.saveOrUpdate(ad("newer", 11, now - HOUR, now + HOUR, "200"));

        assertEquals(9, dao.findAd("older").getSeconds());
        // Both ads are open at position 11, and the one with ctime 200 wins over the one with 100.
        assertEquals("newer", dao.getAd(11).getAdId());

        dao.saveOrUpdate(ad("open2", 2, now - HOUR, now + HOUR, "300"));
        // later2 opens an hour from now, so listAds(2) keeps open2 and leaves later2 out.
        dao.saveOrUpdate(ad("later2", 2, now + HOUR, now + 2 * HOUR, "300"));
        List<String> ids = new ArrayList<String>();
        for (AdRecord ad : dao.listAds(2)) {
            ids.add(ad.getAdId());
        }
        assertEquals(true, ids.contains("open2"));
        assertEquals(false, ids.contains("later2"));
    }

    @Test
    public void onlyAdsInsideTheirWindowShowAndExpiredOnesAreDeletedWithTheirImage() {
        long now = System.currentTimeMillis();
        dao.saveOrUpdate(ad("notyet", 12, now + HOUR, now + 2 * HOUR, "1"));
        // A not-yet-open ad is not returned for its position, yet findAd still finds it by id, so
        // it was stored and not dropped.
        assertNull(dao.getAd(12));
        assertEquals("a not-yet-open ad is kept", "notyet", dao.findAd("notyet").getAdId());

        AdRecord expired = ad("expired", 13, now - 2 * HOUR, now - HOUR, "1");
        String image = "http://127.0.0.1/expired.png";
        // The image is put in the shared cache first, under the URL that ad() sets for id expired,
        // so its removal after the save can be seen.
        AdImageLoader.getInstance(app).loader.saveBytes(image, Base64.getDecoder().decode(AdImageLoaderTest.PNG));
        assertNotNull(AdImageLoader.getInstance(app).loader.getBitmap(image));
        dao.saveOrUpdate(expired);
        assertNull(dao.getAd(13));
        assertNull(dao.findAd("expired"));
        assertNull(AdImageLoader.getInstance(app).loader.getBitmap(image));
    }

    @Test
    public void anAdShowsUnderItsDailyOrTotalCapOrWithNoCaps() {
        // With total 0, times is checked against the daily cap: 2 under 3 shows, 3 of 3 does not.
        // With total 10, times 5 still shows despite daily 3. Total 5 with times 5 blocks. With
        // both caps at 0, even 40 shows.
        assertEquals(true, shown(21, 3, 0, 2));
        assertEquals(false, shown(22, 3, 0, 3));
        assertEquals(true, shown(23, 3, 10, 5));
        assertEquals(false, shown(24, 0, 5, 5));
        assertEquals(true, shown(25, 0, 0, 40));
    }

    @Test
    public void clearAllEmptiesTheStoreAndItKeepsWorking() {
        long now = System.currentTimeMillis();
        dao.saveOrUpdate(ad("before", 14, now - HOUR, now + HOUR, "1"));
        dao.clearAll();
        assertNull(dao.findAd("before"));
        // A save at the same position after clearAll must succeed and be found, so clearAll has to
        // leave the table usable.
        dao.saveOrUpdate(ad("after", 14, now - HOUR, now + HOUR, "1"));
        assertEquals("after", dao.getAd(14).getAdId());
    }
}
