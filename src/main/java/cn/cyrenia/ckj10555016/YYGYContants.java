/*
 * Holds app-wide constants and shared mutable values: URLs built from HQCHApplication's server
 * fields, the location, the screen width, and a check for the server's success flag.
 */
package cn.cyrenia.ckj10555016;

import cn.cyrenia.mcd.location.LocationDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常量
 */
public class YYGYContants {
	/** 与清单的 versionCode 一致 */
	public static final String VERSION_CODE = "1";
	/**
	 * These URLs are fixed when this class first loads and keep the SERVER_URL value read at that
	 * time.
	 */
	public static final String ABOUT_YYGY = HQCHApplication.SERVER_URL + "/files/about.html";
	public static final String UPDATA_SUBURL = HQCHApplication.IP_CYRENIA_UPDATE + "/software.ws";
	public static final String INFO_RELEASE_BASE = HQCHApplication.SERVER_URL + "/app/infoRelease.ws";
	public static final String INFO_RELEASE_SUBMIT = HQCHApplication.SERVER_URL + "/app/infoReleaseSubmit";
	public static LocationDetail LOCATION_DETAIL;
	public static int screenWidth;
	public static String moneyFlag = "¥";
	public static String IMEI = "";

	/** 结果 retFlag 为 1 时成功 */
	public static boolean checkResult(String result) {
		// optInt gives 0 when retFlag is missing, so that case is false. Malformed JSON and a
		// NullPointerException also give false instead of an exception.
		try {
			return new JSONObject(result).optInt("retFlag") == 1;
		} catch (JSONException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}
}
