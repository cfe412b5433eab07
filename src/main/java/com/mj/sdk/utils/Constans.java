/*
 * Holds the server endpoint URLs and shared string keys and codes. Every endpoint URL is built
 * from DOAMON when the class initializes, so the "ott.server" system property must be set before
 * Constans is first used; later changes to it have no effect.
 */
package com.mj.sdk.utils;

public class Constans {


	 /**
	  * Falls back to the built-in default address when the ott.server property is not set.
	  */
	 public static final String DOAMON = System.getProperty("ott.server", "http://203.0.113.10:8080/ott/");

	public static final String STAT_SDK_KEY = DOAMON + "/stat";

	public static final String AUTHORITY = DOAMON + "/auth";

	public static final String CONFIG = DOAMON + "/config";

	public static final String TOPICS = DOAMON + "/topics";

	public static final String ZTGROUP = DOAMON + "/topics/ztgroup";

	public static final String COURSE = DOAMON + "/topics/course";

	public static final String PRODUCT = DOAMON + "/product";

	public static final String EXAM = DOAMON + "/exam/page";

	public static final String VIDOE = DOAMON + "/user/video";

	public static final String VIDEO = DOAMON + "/video";

	public static final String USER = DOAMON + "/user/u";

	public static final String LOGS = DOAMON + "/logs";
	
	public static final String DBAD = DOAMON + "/dbad";

	public static final String ACT = DOAMON + "/act";

	/**
	 * ACTIVITY is ACT with a trailing slash; SJDsdkManager appends segments such as findAd to it.
	 */
	public static final String ACTIVITY = ACT + "/";

	public static final String ORDER = DOAMON + "/pay/order";

	public static final String ORDER_QRCODE = DOAMON + "/pay/qrcode";

	public static final String PAY_RESULT = DOAMON + "/pay/result";

	/**
	 * Built from LOGS, so it follows the same base address as the other log endpoint.
	 */
	public static final String PAY_LOGS = LOGS + "/payLogs";

	
	
	public static final String LOGIN_VERIFY_OK = "0000";

	/**
	 * The strings from here on are fixed keys and identifiers rather than URLs, so changing one
	 * changes the key that every user of it looks up.
	 */
	public static final String KIND_ZT_ID="ztid";
	public static final String KIND_VIDEO_ID="videoid";
	public static final String START_ACTIVITY_ZT_STRING = "start_activity_zt_string";
	public static final String START_ACTIVITY_ZT_ID = "start_activity_zt_id";

	public static final String TEST_ZT_ID ="testid";

	public static final String TOPICE_ACITIVTY_USER_CODE  = "11001102";
	
	public static final String TOPICE_ACITIVTY_ZT_CODE  = "11001100";	
	
	public static final String COURSE_NEXT_ZT_ID = "course_next_zt_id";

	public static final String COURSE_NEXT_COURSE_PAGE = "course_next_course_page";

	public static final String COURSE_PLAY_VIDEO_ID = "course_play_video_id";

	public static final String COURSE_PLAY_GRADE_ID = "course_play_grade_id";
	
	public static final String CHANGE_BACKGROUD = "change_backgroud";
	
	public static final String PLAY_VIDEO_LIST_COURSE = "play_video_list_course";
	
	
	
	public static final String ANSWERS_ARRAY ="answers_array";
	
	
	public static final String MARKS_SCORE = "marks_score";
	
	
	public static final String OTT_3JD_HOME_HEAD_MENU = "OTT_HOME_HEAD_MENU";
	
	public static final int HOME_VIDEO_IAMGE_NUMBER=2;
	
	public static final String HOME_TITLE_NAME="我的";
	
	public static final String HOME_ACCORDING_MODEL_10="module_10";
	
	public static final String HOME_ACCORDING_MODEL_10_1="module_10_1";

	public static final String HOME_ACCORDING_MODEL_8="module_8";
	
	public static final String HOME_ACCORDING_MODEL_4="module_4";
	
	public static final String HOME_ACCORDING_MODULE_2X6="module_2X6";
	
public static final String HOME_TO_COURSE_BACKGROUP="home_to_course_backgroup";

/**
 * Kept as a string, matching the String pageNo parameter of course and exam in SJDsdkManager.
 */
public static final String ZT_INFO_PAGE_NO="1" ;

public static final String START_ZT_SEND_BACKGROUP = "start_zt_send_backgroup";

public static final String APP_BACKGROUD ="app_backgroud";



	/**
	 * Declared as Integer rather than int, so each use as an int unboxes it.
	 */
	public static final Integer PLAY_VIDEO_REQUEST_CODE = 10001;
	public static final Integer PAY_REQUEST_PAY_CASH_CODE = 1000;
}
