/*
 * Creates and resets the single info table of the ad database; AdInfoDao builds a new helper for
 * each query and closes it afterwards.
 */
package com.db.android.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AdDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Columns with no declared type (closedate, clickparams, ctime, md5s, clickUrls, cipherkey,
     * adId, opendate, adMediaUrls, onposeUrls) use SQLite's dynamic typing and store whatever
     * value is bound; id autoincrements as the row key.
     */
    private static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + "info"
            + " ( id INTEGER PRIMARY KEY AUTOINCREMENT," + "isSave"
            + " INTEGER," + "showTimes" + " INTEGER," + "dailyfreq"
            + " INTEGER," + "closedate" + "," + "clickparams" + "," + "type"
            + " INTEGER," + "isDownloading" + " INTEGER," + "ctime" + ","
            + "md5s" + "," + "totalfreq" + " INTEGER," + "clickUrls" + ","
            + "afterSeconds" + " INTEGER," + "clicktimes" + " INTEGER,"
            + "times" + " INTEGER," + "seconds" + " INTEGER," + "cipherkey"
            + "," + "adId" + "," + "adPosition" + " INTEGER," + "opendate"
            + "," + "iscloseadtag" + " INTEGER," + "adType" + " INTEGER,"
            + "adMediaUrls" + "," + "onposeUrls" + " )";

    private static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + "info";

    private AdInfoDao adInfoDao;

    public AdDatabaseHelper(AdInfoDao adInfoDao, Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, 1);

    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // 写建表语句
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Any version change discards every stored ad row, because the table is dropped and recreated
     * rather than migrated.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 删除老的表
        db.execSQL(DROP_TABLE_SQL);
        // 创建一个新的表
        db.execSQL(CREATE_TABLE_SQL);
    }

}
