/*
 * Overlay that covers a page with a message and an optional spinner, in either a loading or an
 * error state. show and showError only set the error flag and then share display, which sets the
 * text, spinner, background alpha and clickability and makes the view visible. Clicks reach
 * onClick, which calls the reload callback only in the error state and only if setInterfaceRef
 * supplied one.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 盖在页面上的加载提示：加载中显示进度圈，失败时点击重新加载 */
public class LoadDataProgress extends LinearLayout implements View.OnClickListener {
	private final ProgressBar progressBar;
	private final TextView msgView;
	private IReloadDataProgress reloadRef;
	/**
	 * Set false by show and true by showError; hidden leaves it as it was.
	 */
	private boolean error;

	public LoadDataProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		msgView = new TextView(context);
		msgView.setTextColor(Color.GRAY);
		msgView.setGravity(Gravity.CENTER);
		addView(progressBar);
		addView(msgView);
		setOnClickListener(this);
		// Starts hidden until show or showError is called.
		setVisibility(GONE);
	}

	/**
	 * 显示加载中
	 * @param msgRes 提示文字
	 * @param cover 是否挡住下面的页面（不让点击穿透）
	 * @param showProgress 是否显示进度圈
	 * @param alpha 白色背景的透明度 0-255
	 */
	public void show(int msgRes, boolean cover, boolean showProgress, String alpha) {
		error = false;
		display(msgRes, cover, showProgress, alpha);
	}

	/** 显示加载失败，点击调用 {@link IReloadDataProgress#reloadData()}，参数同 show */
	public void showError(int msgRes, boolean cover, boolean showProgress, String alpha) {
		error = true;
		display(msgRes, cover, showProgress, alpha);
	}

	private void display(int msgRes, boolean cover, boolean showProgress, String alpha) {
		msgView.setText(msgRes);
		progressBar.setVisibility(showProgress ? VISIBLE : GONE);
		// alpha must be a decimal integer string, or parseInt throws; "255" gives opaque white and
		// "0" a fully transparent background.
		setBackgroundColor(Color.argb(Integer.parseInt(alpha), 255, 255, 255));
		// A clickable overlay consumes touches so they do not reach the page below; the error
		// state forces this so that a tap can trigger the reload.
		setClickable(cover || error);
		setVisibility(VISIBLE);
	}

	public void hidden() {
		setVisibility(GONE);
	}

	public void setInterfaceRef(IReloadDataProgress ref) {
		reloadRef = ref;
	}

	@Override
	public void onClick(View v) {
		if (error && reloadRef != null) {
			reloadRef.reloadData();
		}
	}
}
