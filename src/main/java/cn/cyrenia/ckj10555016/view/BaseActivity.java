/*
 * Base class for screens. It records itself in HQCHApplication.mainActivity on create and on every
 * resume, and it adds short toast helpers.
 */
package cn.cyrenia.ckj10555016.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.mcd.widget.LoadDataProgress;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {
	/**
	 * Stores the activity as a Context, so inner classes can use it without writing Outer.this.
	 */
	protected Context context = this;
	protected LoadDataProgress load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HQCHApplication.mainActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume because another screen may have replaced the reference while this
		// one was paused.
		HQCHApplication.mainActivity = this;
	}

	public void initToast(int resId, int duration) {
		Toast.makeText(this, resId, duration).show();
	}

	public void initToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/**
	 * Uses Toast.LENGTH_SHORT.
	 */
	public void initToast(String msg) {
		initToast(msg, Toast.LENGTH_SHORT);
	}
}
