/*
 * Its left button only finishes, so callers get no result data.
 */
package cn.cyrenia.ckj10555016.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.R;

/**
 * Stand-in: 相机扫码页的替身。这里没有相机，只说明扫码不可用，可返回。
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_capture_stub);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.capture_title);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
