/*
 * Stores ad records in a local SQLite table and selects which ones may be shown. Each operation
 * opens a fresh AdDatabaseHelper on the application context and closes it before returning, so no
 * connection is held between calls. Reads take the saved ads of a position in descending ctime
 * order and then filter them by their open and close dates; an expired ad found this way is
 * deleted, along with its cached images or through ApiManager. saveOrUpdate and updateIfExists are
 * synchronized on the instance, and getInstance must run first to set the context.
 */
package com.db.android.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.sync.SyncLock;
import com.db.android.api.util.FileUtil;
import com.db.android.api.model.AdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告信息数据库访问
 */
public final class AdInfoDao {

    /**
     * Set by the constructor from getApplicationContext and used to open every helper.
     */
    private static Context appContext;

    private static AdInfoDao instance;

    private static final String TABLE_NAME = "info";
    private static final String DB_NAME = "dbinfo.db";
    private static final int DB_VERSION = 1;

    private AdInfoDao(Context context) {
        appContext = context;
    }

    public static AdInfoDao getInstance(Context context) {
        // Creation is serialized with any other code that locks SyncLock.class; the first caller's
        // context is kept and later contexts are ignored.
        synchronized (SyncLock.class) {
            if (instance == null) {
                instance = new AdInfoDao(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * True when at least one row carries the entity's adId.
     */
    private boolean exists(AdRecord entity) {

        boolean isExist = false;

        AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                DB_NAME, null, DB_VERSION);
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + "adId" + " = ? ",
                new String[] { entity.getAdId() + "" });

        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        helper.close();
        return isExist;
    }

    private void insert(AdRecord entity) {
        try {

            AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                    DB_NAME, null, DB_VERSION);

            helper.getWritableDatabase().insert(TABLE_NAME, null,
                    entity.toContentValues());

            // 关闭数据数据库
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update(AdRecord entity) {
        AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                DB_NAME, null, DB_VERSION);
        // Overwrites every column supplied by toContentValues in all rows with a matching adId;
        // matching no row is not an error.
        helper.getWritableDatabase().update(
                TABLE_NAME,
                entity.toContentValues(),
                "adId" + " = ? ", new String[] { entity.getAdId() + "" });
        helper.close();
    }

    /**
     * 判断是否在有效期内，已过期的广告会被删除
     */
    private boolean isWithinTime(AdRecord entity) {
        // Dates are epoch milliseconds stored as strings, and a null or non-numeric value throws
        // NumberFormatException; getAd and listAds catch it, which ends the whole lookup.
        long opentiem = Long.parseLong(entity.getOpenDate());
        long closetime = Long.parseLong(entity.getCloseDate());
        long currenttime = System.currentTimeMillis();
        // Example with open 1000 and close 2000: at 500 the ad is not yet live and is kept, at
        // 2500 it is expired and deleted, and at 1500 or exactly 2000 it is live because both
        // bounds are inclusive.
        if (currenttime < opentiem || currenttime > closetime) {
            if (currenttime > closetime) {
                LogUtil.log("out of date:adId " + entity.getAdId());
                deleteAd(entity);
            }
            return false;
        } else {
            LogUtil.log("ontime");
            return true;
        }

    }

    /**
     * Only creates the singleton so that later calls have appContext.
     */
    public static void init(Context applicationContext) {
        AdInfoDao.getInstance(applicationContext);

    }

    private int size() {
        int count = 0;
        try {
            AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                    DB_NAME, null, DB_VERSION);
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select count(*) from " + TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 保存或更新广告记录
     */
    public synchronized void saveOrUpdate(AdRecord entity) {
        // exists and the write each open their own helper; the method lock stops a concurrent
        // saveOrUpdate from inserting the same adId between the check and the insert.
        if (exists(entity)) {
            LogUtil.log("update:" + entity.getAdId() + ",:" + entity.isSaved());

            update(entity);
        } else {
            LogUtil.log("save:" + entity.getAdId() + ",:" + entity.isSaved());

            try {
                AdDatabaseHelper helper = new AdDatabaseHelper(this,
                        appContext, DB_NAME, null, DB_VERSION);

                // Insert failures are caught and printed, so the caller is not told.
                helper.getWritableDatabase().insert(TABLE_NAME, null,
                        entity.toContentValues());

                // 关闭数据数据库
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 按照广告位置返回广告
     */
    public final AdRecord getAd(int position) {
        // 数据库查询
        try {
            List<AdRecord> entityList = new ArrayList<AdRecord>();
            AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                    DB_NAME, null, DB_VERSION);

            // 先查询所有的记录放到集合中
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE " + "isSave"
                            + "= ? " + " and " + "adPosition" + "= ? "
                            + " ORDER BY " + "ctime" + " desc",
                    new String[] { "1", "" + position });
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AdRecord entity = new AdRecord();
                    entity.readFromCursor(cursor);
                    entityList.add(entity);
                }
            }
            cursor.close();
            helper.close();
            // Rows are newest first, so the first live ad still under its caps is returned;
            // expired rows met before it are deleted by isWithinTime along the way.
            if (!FileUtil.isEmpty(entityList)) {
                // 广告集合不为空 至多取一条广告
                for (int i = 0; i < entityList.size(); i++) {
                    AdRecord entity = entityList.get(i);
                    // 判断广告有效期 广告有效期对了
                    if (isWithinTime(entity)) {
                        // 如果每天限制显示次数  小于 最大显示次数
                        String msg = "";
                        // An ad qualifies by the first rule that holds: a daily cap above zero
                        // that times has not reached, a total cap above zero that times has not
                        // reached, or no caps at all. For example, dailyfreq 3, totalfreq 10 and
                        // times 5 fails the daily check but passes the total one, so the ad is
                        // returned; dailyfreq 3, totalfreq 0 and times 5 is skipped.
                        if (entity.getDailyFreq() > 0
                                && entity.getTimes() < entity.getDailyFreq()) {
                            msg = "有广告  adid:" + entity.getAdId();
                            LogUtil.log(msg);
                            return entity;
                        }
                        if (entity.getTotalFreq() > 0
                                && entity.getTimes() < entity
                                        .getTotalFreq()) {
                            msg = "有广告  adid:" + entity.getAdId();
                            LogUtil.log(msg);
                            return entity;
                        }
                        if (entity
                                .getDailyFreq() == 0
                                && entity.getTotalFreq() == 0) {
                            msg = "有广告  adid:" + entity.getAdId();
                            LogUtil.log(msg);
                            return entity;
                        }
                    }
                    LogUtil.log("无可用广告");

                }
                // 没有可用的广告;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means either no usable ad or an exception while reading.
        return null;
    }

    /**
     * 返回广告位置2中在有效期内的广告
     */
    public final List<AdRecord> listAds(int position) {
        // 数据库查询
        try {
            List<AdRecord> entityList = new ArrayList<AdRecord>();
            List<AdRecord> resultList = new ArrayList<AdRecord>();
            AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                    DB_NAME, null, DB_VERSION);

            // 先查询所有的记录放到集合中
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE " + "isSave"
                            + "= ?" + " and " + "adPosition" + "= ?"
                            + " ORDER BY " + "ctime" + " desc",
                    new String[] { "1", "2" + "" });

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AdRecord entity = new AdRecord();
                    entity.readFromCursor(cursor);
                    entityList.add(entity);
                }
            }
            cursor.close();
            helper.close();
            // Returns an empty list when saved rows exist but none is live, and null when there
            // are no saved rows or reading fails.
            if (!FileUtil.isEmpty(entityList)) {
                // 广告集合不为空 取符合条件的广告
                for (int i = 0; i < entityList.size(); i++) {
                    AdRecord entity = entityList.get(i);

                    // 判断广告有效期 广告有效期对了
                    if (isWithinTime(entity)) {
                        LogUtil.log("有广告  adid:" + entity.getAdId());
                        resultList.add(entity);

                    }
                }
                return resultList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 广告已存在时更新
     */
    public synchronized void updateIfExists(AdRecord entity) {
        // Unlike saveOrUpdate this never inserts, so an unknown adId leaves the table unchanged.
        if (exists(entity)) {
            update(entity);
        }
    }

    public AdRecord findAd(String id) {

        try {

            AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                    DB_NAME, null, DB_VERSION);

            // 创建一个数据里实体
            AdRecord entity = null;

            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " where " + "adId"
                            + " = ? ", new String[] { id + "" });
            // Reads only the first matching row: with duplicate adIds the rest are ignored, and
            // with no match entity stays null.
            while (cursor.moveToNext()) {
                entity = new AdRecord();
                entity.readFromCursor(cursor);
                break;
            }

            cursor.close();
            helper.close();
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void clearAll() {
        AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                DB_NAME, null, DB_VERSION);

        // Drops the table and creates it again empty, because onCreate does not run again for an
        // existing database file.
        helper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        helper.onCreate(helper.getWritableDatabase());
        helper.close();

    }

    public final void deleteAd(AdRecord entity) {
        // The row is removed first. For adType 1 the cached images for each listed media URL are
        // then deleted; for any other type the media URL string is passed to ApiManager.sendAsync.
        this.deleteById(entity.getAdId());

        if (entity.getAdType() == 1) {

            String adMediaUrls = entity.getAdMediaUrls();
            List<String> keys = AdRecord.parseStringList(adMediaUrls);
            // A null list deletes no images.
            for (int i = 0; keys != null && i < keys.size(); i++) {
                String key = keys.get(i);
                AdImageLoader imageLoader = AdImageLoader
                        .getInstance(appContext);
                imageLoader.deleteImages(key);
            }
        } else {
            ApiManager.getInstance(appContext);
            ApiManager.sendAsync(entity.getAdMediaUrls());
        }
    }

    /**
     * Removes every row with this adId; an absent id deletes nothing.
     */
    public final void deleteById(String adId) {
        AdDatabaseHelper helper = new AdDatabaseHelper(this, appContext,
                DB_NAME, null, DB_VERSION);
        // 根据adId 字段删除
        helper.getWritableDatabase().delete(TABLE_NAME, "adId" + " = ? ",
                new String[] { adId + "" });
        helper.close();
    }
}
