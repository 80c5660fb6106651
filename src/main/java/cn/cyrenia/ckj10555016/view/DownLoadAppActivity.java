/*
 * Shows the app passed in the intent extra "app" and downloads its files on request. A tap on
 * download first stores the app id in HQCHApplication.lastUpdateTimeFlag, then passes a copy of
 * the app's file list to FileDownLoader. Leaving the screen by the back key or the left button
 * returns RESULT_OK.
 */
package cn.cyrenia.ckj10555016.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.network.FileDownLoader;

import java.util.ArrayList;

/** 应用下载：显示应用的名称和图标，下载它的文件 */
public class DownLoadAppActivity extends BaseActivity implements View.OnClickListener {
	private AppVo app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_app);
		// The caller must put an AppVo under "app", because the lines below read its name and icon
		// directly.
		app = (AppVo) getIntent().getSerializableExtra("app");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.download_app_title);
		((TextView) findViewById(R.id.download_app_name)).setText(app.getName());
		((RemoteImageView) findViewById(R.id.download_app_icon)).setImageUrl(app.getIcon());
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.download_app_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			onBackPressed();
		} else if (v.getId() == R.id.download_app_btn) {
			// Set before the download starts, so HQCHApplication.getResourceDir points at this
			// app's folder while the files arrive.
			HQCHApplication.lastUpdateTimeFlag = app.getId();
			// getFiles must not be null here, since its elements are copied into a new ArrayList.
			new FileDownLoader(this, new ArrayList<String>(app.getFiles())).execute();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set whether or not anything was downloaded, so the caller cannot tell the
		// two cases apart from the result.
		setResult(RESULT_OK);
		finish();
	}
}
