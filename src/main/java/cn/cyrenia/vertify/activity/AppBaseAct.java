/*
 * Base activity that adds a context alias, an Info factory, a non-cancelable progress dialog
 * builder and a result checker that shows the server's message as a toast.
 */
package cn.cyrenia.vertify.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.cyrenia.ckj10555016.YYGYContants;
import cn.cyrenia.ckj10555016.view.BaseActivity;
import cn.cyrenia.ckj10555016.view.Info;

import org.json.JSONObject;

/**
 * 业务界面基类
 */
public class AppBaseAct extends BaseActivity {
	protected Context mContext = this;

	public Info getInfo() {
		return new Info(this);
	}

	/** 加载中对话框 */
	public Dialog createLoadingDialog(int msgRes) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(msgRes));
		dialog.setCancelable(false);
		return dialog;
	}

	/** 检查结果并提示：有服务器的 msg 就提示 msg，否则提示给定的文字 */
	public boolean checkResult(String result, String failMsg, String okMsg) {
		// The ok flag comes from YYGYContants.checkResult. The toast prefers a non-empty msg field
		// from the JSON, falling back to okMsg or failMsg. A result that cannot be parsed only
		// skips the msg lookup.
		boolean ok = YYGYContants.checkResult(result);
		String msg = null;
		try {
			msg = new JSONObject(result).optString("msg", null);
		} catch (Exception e) {
		}
		initToast(msg != null && msg.length() > 0 ? msg : (ok ? okMsg : failMsg));
		return ok;
	}

	/** 设置头部颜色，由子类实现 */
	public void setTopMenuViewColor() {
	}
}
