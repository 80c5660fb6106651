/*
 * Reads and writes the signed-in user's values in the private preferences file "info", which is
 * opened again on every call. Defaults differ: userId and userPic are null, token and realName are
 * "", and the message switch is true. LoginOff removes the id, name, picture and token but keeps
 * the message setting.
 */
package cn.cyrenia.ckj10555016.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息，保存在偏好设置中（调用时才读取）
 */
public class Info {
	private Context context;

	public Info(Context context) {
		this.context = context;
	}

	/**
	 * Getting the preferences on each call means values written elsewhere are seen at once.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs().getString("userId", null);
	}

	public String getUserToken() {
		return prefs().getString("token", "");
	}

	public String getRealName() {
		return prefs().getString("realName", "");
	}

	public String getUserPic() {
		return prefs().getString("userPic", null);
	}

	public boolean getMsg() {
		return prefs().getBoolean("msg", true);
	}

	public void updateMsg(boolean on) {
		// commit writes to disk before returning.
		prefs().edit().putBoolean("msg", on).commit();
	}

	public void saveUser(String userId, String realName) {
		prefs().edit().putString("userId", userId).putString("realName", realName).commit();
	}

	/** 退出登录 */
	public void LoginOff() {
		// saveUser never writes userPic or token, so this is the only place in this class that
		// clears them.
		prefs().edit().remove("userId").remove("realName").remove("userPic").remove("token").commit();
	}
}
