/*
 * Shared constants: mostly SharedPreferences key names, tab indices, per-category update-time keys
 * and service config values. In the code shown, Common uses SETTING_SDCARD and NOTI_CNT as Prefs
 * keys. A few members are static but not final, so they can be reassigned at runtime.
 */
package kr.selmelor.smartcrew3down.common;

import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;

public class Constants {
	public static final String KGRID_SITE_CODE = "YOUR_KGRID_SITE_CODE";
	public static final String KGRID_STREAMING_KEY = "YOUR_KGRID_STREAMING_KEY";
	public static final int KGRID_EXPIRATION_TIME = 240;

	public static final String NOTICE_URL = "http://m.filestore.example/cscenter/notice?in_app=true";

	/**
	 * Copied from the application's _DEBUG flag when this class is first loaded, and fixed from
	 * then on.
	 */
	public static final boolean IS_LOG = SmartFileBaseApplication._DEBUG;

	public static final String BANNER_ONOFF = "banner_onoff";
	public static final String BANNER_ECDODE = "banner_ecode";


	public static final String SETTING_PUSH = "SETTING_PUSH";
	public static final String SETTING_LOGIN_KEEP = "SETTING_LOGIN_KEEP";
	public static final String SETTING_TELECOME = "SETTING_TELECOME";

	/**
	 * Read and written by Common.getSdcardStorage, which forces it to false when no removable
	 * storage is found.
	 */
	public static final String SETTING_SDCARD = "SETTING_SDCARD";
	public static final String SETTING_ADULT_LOCK_PASSWORD = "SETTING_ADULT_LOCK_PASSWORD";
	public static final String SETTING_DOWNLOAD_SPEED_LIMIT_KEY = "limit_speed";
	public static final String SETTING_KEY_LOCK_PASSWORD = "KEY_LOCK_PASSWORD";

	public static final String TELECOM_CHECK = "telecom_check";
	public static final String PW = "pw";
	public static final String ID = "id";

	public static final String PUSH_CHECK = "puch_check";

	/**
	 * Tab indices 0 to 4; their names line up with the _KEY strings STORAGE_KEY through MOBILE_KEY
	 * below.
	 */
	public static final int STORAGE_TAB = 0;
	public static final int DOWNLOAD_TAB = 1;
	public static final int BUY_TAB = 2;
	public static final int DIS_ON_SOMETHING_TAB = 3;
	public static final int MOBILE_TAB = 4;

	public static final String STORAGE_KEY = "storage";                            // 다운로드된 파일 보관함
	public static final String DOWNLOAD_KEY = "download";                    // 다운로드 목록
	public static final String BUY_DATA = "buy_data";                            // 구매한 파일
	public static final String BUY_KEY = "buy";                                    // 구매한 파일 preference 키값
	public static final String DIS_ON_SOMETHING_KEY = "dis_on_something";
	public static final String MOBILE_KEY = "mobile";
	/**
	 * Not final, unlike its neighbours, so any code can reassign it.
	 */
	public static String KEY_SHORTCUT_INSTALL = "shortcut_install";

	public static final String LOG_TAG = "DEBUG13";

	public static final String NOTICE_NEW_MARK = "notice_new_mark";
	public static final String EVENT_NEW_MARK = "event_new_mark";

	public static final int DLG_NETWORK_LINK_FAIL = 1;

	public static final int CATEGORY_ALL = 0;

	public static final String DIS_ON = "dis_on";
	public static final String AUTOLOGIN = "autologin";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_OFF = "password_off";
	public static final String PASSWORD_USE = "password_use";

	public static final String IS_GOING_TO_LOGIN = "is_going_to_login";

	public static final String WEB_BROWSER = "web_browser";

	/**
	 * One update-time key per category (all, movie, drama, ani, video, edu, adult); the DIS_ON_
	 * set below repeats the same seven categories.
	 */
	public static final String BUYDATA_CATEGORY_ALL_UPDATE_TIME = "buydata_category_all";
	public static final String BUYDATA_CATEGORY_MOVIE_UPDATE_TIME = "buydata_category_movie";
	public static final String BUYDATA_CATEGORY_DRAMA_UPDATE_TIME = "buydata_category_drama";
	public static final String BUYDATA_CATEGORY_ANI_UPDATE_TIME = "buydata_category_ani";
	public static final String BUYDATA_CATEGORY_VIDEO_UPDATE_TIME = "buydata_category_video";
	public static final String BUYDATA_CATEGORY_EDU_UPDATE_TIME = "buydata_category_edu";
	public static final String BUYDATA_CATEGORY_ADULT_UPDATE_TIME = "buydata_category_adult";

	public static final String DIS_ON_CATEGORY_ALL_UPDATE_TIME = "dis_on_category_all";
	public static final String DIS_ON_CATEGORY_MOVIE_UPDATE_TIME = "dis_on_category_movie";
	public static final String DIS_ON_CATEGORY_DRAMA_UPDATE_TIME = "dis_on_category_drama";
	public static final String DIS_ON_CATEGORY_ANI_UPDATE_TIME = "dis_on_category_ani";
	public static final String DIS_ON_CATEGORY_VIDEO_UPDATE_TIME = "dis_on_category_video";
	public static final String DIS_ON_CATEGORY_EDU_UPDATE_TIME = "dis_on_category_edu";
	public static final String DIS_ON_CATEGORY_ADULT_UPDATE_TIME = "dis_on_category_adult";
	// GCM 속성 Key
	public static String GCM_TYPE = "type";
	/**
	 * These GCM keys are static but not final.
	 */
	public static String GCM_FID = "fid";
	public static String GCM_LID = "lid";
	public static String GCM_SID = "sid";
	/**
	 * Common.cancelNoti stores 0 under this key after it clears all notifications.
	 */
	public static String NOTI_CNT = "noti_count";
}
