/*
 * Holds shared identifiers for modules: the ModuleType enum, fully qualified entry class names,
 * package names and prefixes, an invalid-id sentinel and service URI strings. Everything is a
 * static constant with no behaviour, so the rules it carries concern order and equality:
 * ModuleType ordinals line up with the URI array by position, and several package strings repeat
 * or prefix one another.
 */
package com.obbetia.framework.modules;

public class ModuleConstants {
	/**
	 * Ordinals follow declaration order, from 0 for SKY_MODUAL_RANDOM to 27 for SKY_MODULE_COUNT,
	 * so inserting or moving a constant shifts every ordinal after it. SKY_MODULE_SYSTEM_SERVICE
	 * through SKY_MODULE_PUSH_SERVICE follow the same order as TIANCI_SERVICE_URIS, so index i
	 * lines up with ordinal i + 1; for example, SKY_MODULE_COOCAA_SERVICE has ordinal 10 and its
	 * coocaaservice URI sits at index 9.
	 */
	public static enum ModuleType{
		SKY_MODUAL_RANDOM, // 产生自增长的ID
		
		SKY_MODULE_SYSTEM_SERVICE, // 系统服务
		
		SKY_MODULE_APP_SERVICE, // 应用服务
		
		SKY_MODULE_MEDIA_SERVICE, // 媒资服务
		
		SKY_MODULE_DE_SERVICE, // 购物服务
		
		SKY_MODULE_USER_SERVICE, // 用户服务
		
		SKY_MODULE_TV_SERVICE, // 电视服务
		
		SKY_MODULE_NET_SERVICE,// 网络服务 
		
		SKY_MODULE_UIVIEW_SERVICE, //UI展示方面服务
		
		SKY_MODULE_SUI_SERVICE, //扫码服务
		
		/**
		 * The 10 in the trailing note equals this constant's ordinal, which stays true only while
		 * exactly ten constants precede it.
		 */
		SKY_MODULE_COOCAA_SERVICE, // 10 coocaa交互服务
		
		SKY_MODULE_IM_SERVICE, // IM通信服务
		
		/**
		 * Its ordinal is 12, matching the servicesend URI at index 11.
		 */
		SKY_MODULE_SERVICE_SEND, 
		
		SKY_MODULE_SEARCH_SERVICE, //搜索服务
		
		SKY_MODULE_PUSH_SERVICE,  //推送服务
		
		SKY_MODULE_VIDEO_PLAYER, // 视频播放器
		
		SKY_MODULE_PICTURE_PLAYER, // 图片播放器
		
		SKY_MODULE_MUSIC_PLAYER, // 音乐播放器
		
		SKY_MODULE_HOME, // 主页接口
		
		SKY_MODULE_INFO_SERVICE, // 交互服务
		
		SKY_MODULE_DEPARTMENT_STORE_SERVICE, // 智能服务,即原来的百货服务
		
		SKY_MODULE_LAUNCHER, // 默认界面
		
		SKY_MODULE_FACTORY, // 测试模式
		
		SKY_MODULE_HOMEPAGE, // 开机流程
		
		SKY_MODULE_RADIO_PLAYER, // 收音机播放器音频
		
		SKY_MODULE_BROWSER, // 浏览器模块
		
		SKY_MODULE_LOADER_SERVICE, //loader服务
		
		/**
		 * Being last, its ordinal (27) equals the number of constants before it, which holds only
		 * while new types are added above it.
		 */
		SKY_MODULE_COUNT
	};
	
	//模块service入口
	/** 系统模块–系统服务入口*/
	public static final String SYSTEM_ACTIVITY_CLASS = "com.tianci.system.SystemActivity";
	
	/** 天辞模块–电视管理服务入口*/
	public static final String TV_SERVICE_CLASS = "com.tianci.tv.service.SkyTvService";
	
	/** 天辞模块–用户管理服务入口*/
	public static final String USER_SERVICE_CLASS = "com.tianci.user.UserService";
	
	/** 天辞模块–媒体管理服务入口*/
	public static final String MEDIA_SERVICE_CLASS = "com.tianci.media.service.main.MediaService";
	
	/** 天辞模块–推送服务入口*/
	public static final String PUSH_SERVICE_CLASS = "com.skworth.push.PushService";
	
	/** 天机模块–UI逻辑入口*/
	public static final String UI_LOGIC_SERVICE_CLASS = "com.obbetia.colorful.uilogic.UILogicService";
	
	/** Demo应用场景入口*/
	public static final String MEDIA_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.MediaScenceService";
	/**
	 * These entries share the package com.obbetia.service.scenceservice with
	 * MEDIA_SCENCE_SERVICE_CLASS and PUSH_SCENCE_SERVICE_CLASS and differ only in their simple
	 * class names.
	 */
	public static final String NET_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.NetScenceService";
	public static final String TV_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.TVScenceService"; 
	public static final String PLAYER_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.PlayerScenceService";
	public static final String USER_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.UserScenceService";
	public static final String DE_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.DEScenceService";
	
	//模块包名
	/** 天机模块-UI通用层包名前缀*/
	public static final String UICOMMON_PREFIX = "com.tianci.uicommon";
	
	/** 天机模块-UI内容层包名前缀*/
	public static final String UICONTENT_PREFIX = "com.tianci.uicontent";
	
	/** 天机模块-TV层包名前缀*/
	public static final String UITV_PREFIX = "com.tianci.uitv";
	
	/** 天机模块-其它包名前缀*/
	public static final String UIOTHER_PREFIX = "com.tianci.uiother";
	
	/** 天辙模块-播放器入口*/
	public static final String PLAYER_CLASS = "com.tianci.player.Player";
	
	/** 天辙模块-应用商店包名前缀*/
	public static final String APPSTORE_PACKAGE_PREFIX = "com.tianci.appstore";
	
	/** 天辙模块-图片播放器入口*/
	public static final String PICTURE_PLAYER_ACTIVITY_CLASS = "com.tianci.pictureplayer.activity.PlayerActivity";
	
	/** 天辙模块-商店管理服务入口*/
	public static final String DE_SERVICE_CLASS = "com.tianci.de.DEService";
	
	/** 天辙模块-loader服务入口*/
	public static final String LOADER_SERVICE_CLASS = "com.tianci.loader.loaderservice.LoaderService";

	/** 天机模块-推送UI逻辑入口 */
	public static final String PUSH_SCENCE_SERVICE_CLASS = "com.obbetia.service.scenceservice.PushScenceService";
	
	/** 天机模块-广告服务入口 */
	public static final String AD_SERVICE_CLASS="com.tianci.ad.AdService";
	
	public static final String SUI_SERVICE_CLASS="com.tianci.sui.SUIService";

	/**
	 * Shares the simple name PlayerActivity with PICTURE_PLAYER_ACTIVITY_CLASS, so only the
	 * package part tells the two apart.
	 */
	public static final String PICTURE_PLAYER_4K_ACTIVITY_CLASS = "com.tianci.pictureplayer4K.activity.PlayerActivity";

	/**
	 * -1 lies below every ModuleType ordinal and every array index, so it can never equal a valid
	 * one.
	 */
	public static final int INVALID_ID = -1;
	
	public static final String FAKE_UI_LOGIC_PACKAGE = "com.fake.uilogic";

	//天辞模块包名
	/** 天辞模块-系统服务包名*/
	public static final String SYSTEM_PACKAGE = "com.tianci.system";

	/** 天辞模块-tv管理服务包名*/
	public static final String TV_PACKAGE = "com.tianci.tv";
	
	/** 天辞模块-用户管理服务包名*/
	public static final String USER_PACKAGE = "com.tianci.user";
	
	/** 天辞模块-媒体管理服务包名*/
	public static final String MEDIA_PACKAGE = "com.tianci.media";

	public static final String PUSH_PACKAGE = "com.tianci.push";
	
	/** 天机模块-UI逻辑包名*/
	public static final String UI_LOGIC_PACKAGE = "com.obbetia.colorful.uilogic";

	/**
	 * Same text as UICOMMON_PREFIX; as compile-time constants both are interned to one String, so
	 * == between them is true, yet editing one declaration leaves the other unchanged. The
	 * UICONTENT, UITV, UIOTHER and app store prefix constants pair up with their package constants
	 * the same way.
	 */
	public static final String UICOMMON_PACKAGE = "com.tianci.uicommon";

	public static final String UICONTENT_PACKAGE = "com.tianci.uicontent";
	
	public static final String UITV_PACKAGE = "com.tianci.uitv";

	public static final String UIOTHER_PACKAGE = "com.tianci.uiother";
	
	/** 天辙模块-播放器包名*/
	public static final String PLAYER_PACKAGE = "com.tianci.player";
	
	/** 天辙模块-应用商店包名*/
	public static final String APPSTORE_PACKAGE = "com.tianci.appstore";
	
	/** 天辙模块-图片播放器包名*/
	public static final String PICTURE_PLAYER_PACKAGE = "com.tianci.pictureplayer";
	
	/** 天辙模块-商店管理服务包名*/
	public static final String DE_PACKAGE = "com.tianci.de";
	
	/** 天辙模块-loader服务包名*/
	public static final String LOADER_PACKAGE="com.tianci.loader";

	/** 天机模块-广告服务包名 */
	public static final String AD_PACKAGE="com.tianci.ad";
	
	public static final String SUI_PACKAGE="com.tianci.sui";

	/**
	 * PICTURE_PLAYER_PACKAGE is a plain string prefix of this value, so a startsWith test against
	 * it without a trailing dot also matches this package.
	 */
	public static final String PICTURE_PLAYER_4K_PACKAGE = "com.tianci.pictureplayer4K";

	/** AIDL的接口URI格式*/
	public final static String[] TIANCI_SERVICE_URIS = {
			"tianci://com.obbetia.service.systemservice/com.obbetia.service.SystemService",
			"tianci://com.obbetia.service.appservice/com.obbetia.service.AppService",
			"tianci://com.obbetia.service.mediaservice/com.obbetia.service.MediaService",
			"tianci://com.obbetia.service.deservice/com.obbetia.service.DEService",
			"tianci://com.obbetia.service.userservice/com.obbetia.service.UserService",
			"tianci://com.obbetia.service.tvservice/com.obbetia.service.TVService",
			"tianci://com.obbetia.service.netservice/com.obbetia.service.NetService",
			"tianci://com.obbetia.service.uiviewservice/com.obbetia.service.UIViewService",
			"tianci://com.obbetia.service.suiservice/com.obbetia.service.SUIService",
			"tianci://com.obbetia.service.coocaaservice/com.obbetia.service.CoocaaService",
			"tianci://com.obbetia.service.imservice/com.obbetia.service.IMService",
			"tianci://com.obbetia.service.servicesend/com.obbetia.service.SserviceSend",
			"tianci://com.obbetia.service.searchservice/com.obbetia.service.SearchService",
			"tianci://com.obbetia.service.pushservice/com.obbetia.service.PushService"			
	};
}
