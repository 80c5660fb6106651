/*
 * Robolectric tests for MoreActivity, run against the WebServiceServer stub. They cover the
 * message switch, which persists through Info. They check that logout clears the user so the list
 * opens login, and that cache size counts downloaded files while clearing the cache zeroes history
 * times. They check the manual version check in its three outcomes, and that the about button
 * opens PushWebView. setUp starts the stub and saves a user before building the activity, and
 * tearDown undoes the stub changes some tests make.
 */
package cn.cyrenia.ckj10555016.view;

import static cn.cyrenia.ckj10555016.view.ViewMyAppListTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.YYGYContants;
import cn.cyrenia.mcd.db.AppsHistoryManager;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;
import cn.cyrenia.stubs.server.WebServiceServer;
import cn.cyrenia.vertify.base.PushWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 更多：消息开关、退出登录、缓存大小与清除、手动检查更新、关于 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * The stub's verCode is read once at class load so tearDown can put it back after
	 * manualVersionCheckAnswersEachWay raises it.
	 */
	private static final int VER_CODE = WebServiceServer.verCode;
	private final Application app = RuntimeEnvironment.getApplication();
	private MoreActivity more;

	@Before
	public void setUp() {
		WebServiceServer.start();
		// The user is saved before the activity is built, because the name view is expected to
		// show "爱丽丝" straight after setup.
		new Info(app).saveUser("alice", "爱丽丝");
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Restores the version and starts the stub again, since one test stops it part way
		// through.
		WebServiceServer.verCode = VER_CODE;
		WebServiceServer.start();
	}

	private void clickYes() {
		// After the positive button is clicked, the main looper is idled so that work posted by
		// the click runs before the asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int background(int id) {
		// Returns the resource id the background drawable was created from, which lets the on/off
		// state of the switch be compared as drawable ids.
		return shadowOf(more.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void messageSwitchIsKeptAndLogoutSendsListToLogin() {
		assertEquals("爱丽丝", ((TextView) more.findViewById(R.id.moreNameView)).getText().toString());
		assertEquals(R.drawable.view_btn_on, background(R.id.btn_msg));
		more.findViewById(R.id.btn_msg).performClick();
		assertEquals(R.drawable.view_btn_off, background(R.id.btn_msg));
		assertFalse(new Info(app).getMsg());
		// A fresh activity must still show the switch off, which proves the off state was read
		// back from Info rather than kept in memory.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(R.drawable.view_btn_off, background(R.id.btn_msg));

		more.findViewById(R.id.logoutButton).performClick();
		clickYes();
		assertNull(new Info(app).getUserId());
		assertTrue(more.isFinishing());
		// With the user id now null, a newly built list activity redirects to LoginActivity.
		ViewMyAppList list = Robolectric.buildActivity(ViewMyAppList.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cacheSizeCountsDownloadsAndClearingResetsHistory() throws Exception {
		// The two files hold 1024 + 512 = 1536 bytes, which the screen must show as "1.5K".
		File dir = new File(PublicUtil.getExternalDestination(), "apps/a1");
		dir.mkdirs();
		Files.write(new File(dir, "index.html").toPath(), new byte[1024]);
		Files.write(new File(dir, "app.json").toPath(), new byte[512]);
		AppVo vo = new AppVo();
		vo.setId("a1");
		ArrayList<AppVo> apps = new ArrayList<AppVo>();
		apps.add(vo);
		new AppsHistoryManager(app).saveApps(apps, "alice");
		// Gives a1 a download time in history, so the test can check that clearing the cache sets
		// it back to 0.
		HQCHApplication.mHelper.updateTimeStamp("a1");

		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		final TextView size = (TextView) more.findViewById(R.id.tv_cache_size);
		// The size appears asynchronously, so the test polls with waitUntil instead of reading the
		// text once.
		waitUntil(() -> "1.5K".equals(size.getText().toString()));

		more.findViewById(R.id.clearCacheButton).performClick();
		clickYes();
		waitUntil(() -> "0B".equals(size.getText().toString()));
		assertFalse(new File(dir, "index.html").exists());
		// a1 is the only app saved for alice, so get(0) is that app.
		assertEquals(0, new AppsHistoryManager(app).getAll("alice").get(0).getLastTime());
		assertEquals(app.getString(R.string.clear_cache_complete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void manualVersionCheckAnswersEachWay() throws Exception {
		final String latest = app.getString(R.string.last_version);
		// The stub at its normal version yields the last_version toast, and the new-version marker
		// stays GONE.
		more.findViewById(R.id.refreshVersionButton).performClick();
		waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, more.findViewById(R.id.iv_newVserion).getVisibility());

		// With the stub stopped, the check fails and shows check_update_failed. The stub is
		// started again before the next step.
		WebServiceServer.stop();
		final String failed = app.getString(R.string.check_update_failed);
		more.findViewById(R.id.refreshVersionButton).performClick();
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		WebServiceServer.start();

		// A code one above the stub's default is reported as a newer version. That opens the
		// update dialog and shows the marker, and confirming it starts ACTION_VIEW on the stub's
		// /files/app.apk.
		WebServiceServer.verCode = VER_CODE + 1;
		more.findViewById(R.id.refreshVersionButton).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件有新版本!马上更新?", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.iv_newVserion).getVisibility());
		clickYes();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// start() is called again here only to read the stub's base URL.
		assertEquals(WebServiceServer.start().base + "/files/app.apk", view.getDataString());
	}

	@Test
	public void aboutOpensPushWebViewWithAboutPage() {
		more.findViewById(R.id.aboutButton).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(PushWebView.class.getName(), intent.getComponent().getClassName());
		// The about URL travels as the "urlStr" extra. PushWebView must load exactly that URL, and
		// the back key finishes it.
		assertEquals(YYGYContants.ABOUT_YYGY, intent.getStringExtra("urlStr"));
		PushWebView web = Robolectric.buildActivity(PushWebView.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.push_webview);
		assertEquals(YYGYContants.ABOUT_YYGY, shadowOf(webView).getLastLoadedUrl());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}
