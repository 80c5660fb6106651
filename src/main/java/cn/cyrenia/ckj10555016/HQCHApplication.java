/*
 * Holds process-wide state in static fields: the server base URL and the endpoints built from it,
 * location values, the shared database helper and the last activity shown. onCreate stores the
 * instance, creates the DBHelper and caches the screen width in YYGYContants, so static users of
 * mHelper or getInstance need the Application to be created first. The resource and temp folders
 * are made under the external files directory through the shared DirGenerator, and the resource
 * folder follows the current lastUpdateTimeFlag.
 */
package cn.cyrenia.ckj10555016;

import android.app.Activity;
import android.app.Application;

import cn.cyrenia.mcd.db.DBHelper;
import cn.cyrenia.mcd.util.file.DirGenerator;

import java.io.File;

/**
 * 应用全局状态
 */
public class HQCHApplication extends Application {
	/** 服务器地址，唯一的设置：系统属性 cyrenia.server，默认本机 */
	public static String SERVER_URL = System.getProperty("cyrenia.server", "http://127.0.0.1:18080");
	public static boolean isIndependent = false;
	/**
	 * Built once when the class loads, so changing SERVER_URL later leaves IP_CMS and
	 * IP_CYRENIA_UPDATE as they were.
	 */
	public static String IP_CMS = SERVER_URL + "/cms";
	public static String IP_CYRENIA_UPDATE = SERVER_URL + "/update";
	public static String CLIENT_FLAG = "10555016";
	public static boolean DEBUG = false;
	public static String PERSIONCENTER_TOP_COLOR = "#2D8CF0";
	public static String adCode;
	public static String currentLat;
	public static String currentLng;
	public static String currentPosName;
	public static DirGenerator mDirGenerator = new DirGenerator();
	public static final String IMAGE_CACHE_UPLOAD = "upload";
	/**
	 * BaseActivity sets this in both onCreate and onResume, so it points at the BaseActivity most
	 * recently shown.
	 */
	public static Activity mainActivity;
	public static DBHelper mHelper;
	/** 当前下载的应用id */
	public static String lastUpdateTimeFlag;
	private static HQCHApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mHelper = new DBHelper(this);
		// Cached in a static field so code without a Context can read the width in pixels.
		YYGYContants.screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	public static HQCHApplication getInstance() {
		return instance;
	}

	/** 当前应用的资源目录 */
	public String getResourceDir() {
		// Example: with lastUpdateTimeFlag "42" the result is <external files dir>/apps/42, and
		// the folder is created if it is missing.
		return mDirGenerator.getFoldPath("apps" + File.separator + lastUpdateTimeFlag);
	}

	/** 下载临时目录 */
	public String getTempDir() {
		return mDirGenerator.getFoldPath("temp");
	}
}
