/*
 * ProgressDialog that the back key can close but a tap outside cannot.
 */
package cn.cyrenia.mcd.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/** 进度对话框：按返回键可取消 */
public class DialogProgress extends ProgressDialog {

	public DialogProgress(Activity activity) {
		super(activity);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
