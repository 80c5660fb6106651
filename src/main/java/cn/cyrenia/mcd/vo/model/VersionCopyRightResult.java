/*
 * Getter-only version check result: success flag, latest version code as an int, and download URL.
 * YYGYContants.VERSION_CODE is a String, so a comparison needs a conversion.
 */
package cn.cyrenia.mcd.vo.model;

/** 服务端 version 的结果：retFlag、最新版本号、下载地址 */
public class VersionCopyRightResult {
	private int retFlag;
	private int verCode;
	private String verUrl;

	public int getRetFlag() {
		return retFlag;
	}

	public int getVerCode() {
		return verCode;
	}

	public String getVerUrl() {
		return verUrl;
	}
}
