/*
 * Treats null, "" and the literal text "null" as empty; text made only of spaces counts as
 * present.
 */
package cn.cyrenia.mcd.util.more;

/**
 * 字符串工具
 */
public class StringUtil {
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}
}
