/*
 * Activity that loads the URL from the urlStr extra in a WebView, shows each finished page's title
 * in the header, and makes the back key go back in web history before closing.
 */
package cn.cyrenia.vertify.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.view.BaseActivity;

/** 网页：标题栏带返回，显示 extra "urlStr" 的页面；返回键先在网页历史中后退 */
public class PushWebView extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_web_view);
		final TextView titleView = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.push_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page finishes, so the title follows navigation.
				titleView.setText(view.getTitle());
			}
		});
		webView.loadUrl(getIntent().getStringExtra("urlStr"));
	}

	@Override
	public void onBackPressed() {
		// The header back button closes at once; only the system back key goes back through the
		// history first.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
