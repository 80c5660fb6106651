/*
 * Maps JSON text to an instance of the given class with Gson and returns null when Gson reports a
 * parse error. The caller casts the result.
 */
package cn.cyrenia.mcd.util.jsonparse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 解析
 */
public class JsonParserUtil {
	/** 解析失败时返回 null */
	public static Object parseJson2Vo(String json, Class<?> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
