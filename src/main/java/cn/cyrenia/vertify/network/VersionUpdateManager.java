/*
 * Shows an update prompt on the application's recorded main activity. On confirm, it hands the
 * download URL to whichever app handles ACTION_VIEW.
 */
package cn.cyrenia.vertify.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;

/** 发现新版本时，在当前页面上询问是否更新；确定后用浏览器打开下载地址 */
public class VersionUpdateManager {
	private final String url;

	/** @param type 更新类型（"1" 为可选更新） */
	public VersionUpdateManager(String url, String type) {
		this.url = url;
	}

	public void checkUpdate() {
		final Activity activity = HQCHApplication.mainActivity;
		// No dialog appears when there is no live main activity, so the prompt is skipped without
		// notice.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.alertTitle)
				.setMessage("软件有新版本!马上更新?")
				.setPositiveButton(R.string.alertYES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty or null url makes confirm just close the dialog.
						if (TextUtils.isEmpty(url)) {
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Started from an activity, so no NEW_TASK flag is needed.
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.alertNO, null)
				.show();
	}
}
