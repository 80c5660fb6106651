/*
 * A launch screen that waits 1200 ms and then opens the app list if a user id is stored, or the
 * login screen otherwise. Both routes set FLAG_ACTIVITY_CLEAR_TOP and finish the splash, so Back
 * does not return to it.
 */
package cn.cyrenia.ckj10555016.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.cyrenia.ckj10555016.R;

/**
 * 启动
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_splash_layout);
		MyHandler myHandler = new MyHandler();
		// The delay runs on a handler of the activity's thread, so routing happens there once the
		// timer fires.
		myHandler.sendEmptyMessageDelayed(0, 1200);

	}

	public class MyHandler extends Handler {

		protected MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty or null stored user id counts as logged out.
			if (!TextUtils.isEmpty(new Info(context).getUserId())) {
				Intent intent = new Intent(SplashActivity.this,
						ViewMyAppList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}
}
