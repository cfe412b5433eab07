package com.db.android.api.model;

import android.content.ContentValues;

import com.db.android.api.net.core.HashUtil;
import com.db.android.api.util.FileUtil;

/**
 * One cache row; field names match the column keys written by toContentValues.
 */
public class CacheEntry {
    private String url;
    private long timestamp;
    private int times;

    private String cacheId;

    public CacheEntry(){

    }
    /**
     * The id mixes url, creation time in milliseconds and a suffix, so the same url cached twice
     * gets distinct ids.
     */
    public CacheEntry(String url){
        this.url = url;
        this.timestamp = System.currentTimeMillis();
        this.times = 0;
        this.cacheId = HashUtil.hash(url + timestamp + FileUtil.getIdSuffix());
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getCacheId() {
        return cacheId;
    }

    /**
     * Integer division drops the milliseconds, e.g. 1500 becomes 1.
     */
    public long getTimestampSeconds() {
        return this.timestamp / 1000;
    }

    public int getTimes() {
        return times;
    }

    /**
     * Call after changing url or timestamp, since the id is not recomputed by the setters.
     */
    public void refreshCacheId() {
        this.cacheId = HashUtil.hash(url + timestamp + FileUtil.getIdSuffix());
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("cacheId",this.cacheId);
        values.put("url",this.url);
        values.put("timestamp",this.timestamp);
        values.put("times",this.times);
        return values;
    }

}
