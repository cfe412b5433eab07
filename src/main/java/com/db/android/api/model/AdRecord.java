package com.db.android.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.db.android.api.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRecord {

	/**
	 * Returns null for null or empty input, but an empty list for an empty or malformed array; a
	 * non-string element throws ClassCastException.
	 */
	public static List<String> parseStringList(String json) {
		if(TextUtils.isEmpty(json)) {
			return null;
		} else {
			List<String> list = new ArrayList<String>();

			try {
				JSONArray array = new JSONArray(json);
				if(array.length() > 0) {
					for(int i = 0; i < array.length(); ++i) {
						list.add((String)array.get(i));
					}
				}
			} catch (JSONException e) {
				// Elements read before the parse error stay in the returned list.
				e.printStackTrace();
			}
			return list;
		}
	}

	public int id;
	public int type;
	public String adId;
	public int times;
	public int isSave;
	public String opendate;
	public int showTimes;
	public int adPosition;
	public int adType;
	public int downloading;
	public int closeAdTag;
	public int clickTimes;
	public int totalFreq;
	public int dailyFreq;
	public int seconds;
	public int afterSeconds;
	public String adMediaUrls;
	public String viewUrls;
	public String clickUrls;

	public String md5s;
	public String closedate;
	public String clickparams;
	public String cipherkey;
	public String ctime;

	/**
	 * Missing keys become empty strings or zero via optString and optInt, never null.
	 */
	public void parseJson(JSONObject json,String sign,int position) {
		this.setAdMediaUrls(json.optString("admediaurls"));
		this.setViewUrls(json.optString("viewurls"));
		this.setClickUrls(json.optString("clickurls"));
		this.setMd5s(json.optString("md5s"));

		// Media type is derived from the media urls, so those must be set first.
		this.setAdType(FileUtil.detectMediaType(this.getAdMediaUrls()));
		this.setSeconds(json.optInt("seconds"));
		this.setAdPosition(position);
		this.setCloseAdTag(json.optInt("isshowad"));
		this.setDailyFreq(json.optInt("dailyfreq"));
		this.setTotalFreq(json.optInt("totalfreq"));
		// The sign argument is stored as the cipher key.
		this.setCipherKey(sign);
		this.setAfterSeconds(json.optInt("afterseconds"));
		this.setOpenDate(json.optString("opendate"));
		this.setCloseDate(json.optString("closedate"));
		// Creation time is stored as a millisecond string.
		this.setCtime(System.currentTimeMillis() + "");
		this.setClickParams(json.optString("clickparams"));
	}

	public void setTimes(int value) {
		this.times = value;
	}

	public void setDownloading(int downloading) {
		this.downloading = downloading;
	}

	/**
	 * Any positive count, not just a larger one, adds one to times, so repeated calls keep
	 * incrementing it.
	 */
	public void setShowTimes(int showTimes) {
		if(showTimes > 0) {
			this.setTimes(this.getTimes() + 1);
		}

		this.showTimes = showTimes;
	}

	public void setSaved(int isSave) {
		this.isSave = isSave;
	}

	public void setCloseAdTag(int closeAdTag) {
		this.closeAdTag = closeAdTag;
	}

	public void setClickTimes(int value) {
		this.clickTimes = value;
	}

	public void setAfterSeconds(int value) {
		this.afterSeconds =value;
	}

	public void setAdPosition(int adposition) {
		this.adPosition = adposition;
	}

	public void setAdType(int adtype) {
		this.adType = adtype;
	}

	public void setDailyFreq(int value) {
		this.dailyFreq = value;
	}

	public void setTotalFreq(int value) {
		this.totalFreq = value;
	}

	public void setAdId(String adid) {
		this.adId = adid;
	}

	public void setOpenDate(String opendate) {
		this.opendate = opendate;
	}

	public void setCloseDate(String closedate) {
		this.closedate = closedate;
	}
	public void setClickParams(String clickparams){
		this.clickparams = clickparams;
	}
	public void setAdMediaUrls(String admediaurls) {
		this.adMediaUrls = admediaurls;
	}


	public void setMd5s(String md5s) {
		this.md5s = md5s;
	}

	public void setCipherKey(String cipherkey) {
		this.cipherkey = cipherkey;
	}

	public void setViewUrls(String viewurls) {
		this.viewUrls = viewurls;
	}

	public void setClickUrls(String clickurls) {
		this.clickUrls = clickurls;
	}

	/**
	 * Column names must match those written by toContentValues; viewUrls lives in column
	 * onposeUrls.
	 */
	public void readFromCursor(Cursor c) {
		this.adId = c.getString(c.getColumnIndex("adId"));
		this.adMediaUrls = c.getString(c.getColumnIndex("adMediaUrls"));
		this.cipherkey = c.getString(c.getColumnIndex("cipherkey"));
		this.clickparams = c.getString(c.getColumnIndex("clickparams"));
		this.clickUrls = c.getString(c.getColumnIndex("clickUrls"));
		this.closedate = c.getString(c.getColumnIndex("closedate"));
		this.ctime = c.getString(c.getColumnIndex("ctime"));

		this.md5s = c.getString(c.getColumnIndex("md5s"));
		this.viewUrls = c.getString(c.getColumnIndex("onposeUrls"));

		this.opendate = c.getString(c.getColumnIndex("opendate"));

		this.adPosition = c.getInt(c.getColumnIndex("adPosition"));
		this.adType = c.getInt(c.getColumnIndex("adType"));
		this.afterSeconds = c.getInt(c.getColumnIndex("afterSeconds"));
		this.clickTimes = c.getInt(c.getColumnIndex("clicktimes"));
		this.dailyFreq = c.getInt(c.getColumnIndex("dailyfreq"));
		this.id = c.getInt(c.getColumnIndex("id"));
		this.closeAdTag = c.getInt(c.getColumnIndex("iscloseadtag"));
		this.downloading = c.getInt(c.getColumnIndex("isDownloading"));
		this.isSave = c.getInt(c.getColumnIndex("isSave"));
		this.seconds = c.getInt(c.getColumnIndex("seconds"));
		this.showTimes = c.getInt(c.getColumnIndex("showTimes"));
		this.times = c.getInt(c.getColumnIndex("times"));
		this.totalFreq = c.getInt(c.getColumnIndex("totalfreq"));
		this.type = c.getInt(c.getColumnIndex("type"));
	}

	public String getCtime() {
		return ctime;
	}

	public int getId() {
		return id;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getType() {
		return type;
	}

	public int getCloseAdTag() {
		return closeAdTag;
	}

	public String getClickParams() {
		return clickparams;
	}

	public int getClickTimes() {
		return clickTimes;
	}

	public String getAdMediaUrls() {
		return adMediaUrls;
	}

	public String getMd5s() {
		return md5s;
	}

	public int getAfterSeconds() {
		return afterSeconds;
	}

	public int getAdPosition() {
		return adPosition;
	}

	public int getAdType() {
		return adType;
	}

	public String getCipherKey() {
		return cipherkey;
	}

	public int getDailyFreq() {
		return dailyFreq;
	}

	public int getTotalFreq() {
		return totalFreq;
	}

	public String getViewUrls() {
		return viewUrls;
	}

	public String getClickUrls() {
		return clickUrls;
	}

	public int getTimes() {
		return times;
	};

	/**
	 * Leaves out id so the database can assign it on insert.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("isSave", Integer.valueOf(this.isSave));
		values.put("showTimes", Integer.valueOf(this.showTimes));
		values.put("dailyfreq", Integer.valueOf(this.dailyFreq));
		values.put("closedate", this.closedate);
		values.put("clickparams", this.clickparams);
		values.put("type", Integer.valueOf(this.type));
		values.put("isDownloading", Integer.valueOf(this.downloading));
		values.put("ctime", this.ctime);
		values.put("md5s", this.md5s);
		values.put("totalfreq", Integer.valueOf(this.totalFreq));
		values.put("clickUrls", this.clickUrls);
		values.put("afterSeconds", Integer.valueOf(this.afterSeconds));
		values.put("clicktimes", Integer.valueOf(this.clickTimes));
		values.put("times", Integer.valueOf(this.times));
		values.put("seconds", Integer.valueOf(this.seconds));
		values.put("cipherkey", this.cipherkey);
		values.put("adId", this.adId);
		values.put("adPosition", Integer.valueOf(this.adPosition));
		values.put("opendate", this.opendate);
		values.put("iscloseadtag", Integer.valueOf(this.closeAdTag));
		values.put("adType", Integer.valueOf(this.adType));
		values.put("adMediaUrls", this.adMediaUrls);
		values.put("onposeUrls", this.viewUrls);
		return values;
	}

	public int getDownloading() {
		return downloading;
	}

	public String getAdId() {
		return adId;
	}

	public int getShowTimes() {
		return this.showTimes;
	}

	public int isSaved() {
		return isSave;
	}

	public String getOpenDate() {
		return opendate;
	}

	public String getCloseDate() {
		return closedate;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public void setType(int type) {
		this.type = type;
	}

}
