/*
 * AlertDialog.Builder subclass whose dialogs cannot be cancelled, so the back key and outside taps
 * do not close them and a button must.
 */
package cn.cyrenia.mcd.widget;

import android.app.AlertDialog;
import android.content.Context;

/** 只有一个按钮的提示对话框 */
public class DialogOneBtn {

	/** 构造器：setTitle、setMessage、setPositiveButton、create 沿用 AlertDialog.Builder */
	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
			// Set in the constructor, so a caller can still call setCancelable(true) afterwards.
			setCancelable(false);
		}
	}
}
