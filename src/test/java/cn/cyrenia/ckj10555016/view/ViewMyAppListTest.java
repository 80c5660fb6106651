/*
 * Robolectric tests for the splash screen, the ViewMyAppList app list, the download page and the
 * version prompt, run against the WebServiceServer stub. The stub starts once per class, and
 * tearDown resets verCode, empty and isIndependent and starts it again after each test. waitUntil
 * pumps the main looper while background requests finish; MoreActivityTest uses it too. The
 * helpers apps, count and row read the list's own adapter out of the header wrapper and render a
 * row as its name plus a downloaded marker.
 */
package cn.cyrenia.ckj10555016.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.mcd.db.AppsHistoryManager;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.stubs.server.WebServiceServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 启动页、我的应用列表（搜索、刷新、打开应用并下载）、版本检查，对着服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class ViewMyAppListTest {
	/**
	 * The stub's starting version is kept so tearDown can restore it after
	 * newerVersionAsksAndOpensUrl sets it to 2.
	 */
	private static final int VER_CODE = WebServiceServer.verCode;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// Runs once for the class; tearDown starts the stub again after each test, which covers
		// tests that stop it.
		WebServiceServer.start();
	}

	@After
	public void tearDown() {
		WebServiceServer.verCode = VER_CODE;
		WebServiceServer.empty = false;
		HQCHApplication.isIndependent = false;
		WebServiceServer.start();
	}

	/** 等待后台请求：反复处理主线程消息，最多 10 秒 */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds with a 20 ms sleep each gives about 10 seconds. The looper is idled
		// before each check so results posted from worker threads get delivered.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// Reached only when the condition is still false after the last round, so the test fails
		// with "timed out" unless it turned true during the final sleep.
		assertTrue("timed out", done.getAsBoolean());
	}

	private static ListAdapter apps(ViewMyAppList list) {
		ListAdapter a = ((ListView) list.findViewById(R.id.viewmyapplist_listview)).getAdapter();
		// The ListView's adapter is a HeaderViewListAdapter, so the inner adapter is unwrapped.
		// The result is null while no adapter is set yet.
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	private static int count(ViewMyAppList list) {
		ListAdapter a = apps(list);
		// -1 means no adapter yet and is kept apart from 0, so a wait for an empty list waits for
		// a real answer.
		return a == null ? -1 : a.getCount();
	}

	/** 第 i 行：名称，已下载时加 "+" */
	private static String row(ViewMyAppList list, int i) {
		// Passing a null convertView makes the adapter build a fresh row view for position i.
		View v = apps(list).getView(i, null, null);
		String name = ((TextView) v.findViewById(R.id.item_app_name)).getText().toString();
		return v.findViewById(R.id.item_app_downloaded).getVisibility() == View.VISIBLE ? name + "+" : name;
	}

	/** 历史库中 alice 的应用 id */
	private AppVo history(String id) {
		// Scans every saved app for alice and returns null if the id is absent.
		for (AppVo a : new AppsHistoryManager(app).getAll("alice")) {
			if (id.equals(a.getId())) {
				return a;
			}
		}
		return null;
	}

	private static String next(android.app.Activity a) {
		// Each call consumes the next started intent, so repeated calls see successive launches.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensLoginOrListAfterDelay() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started after 1100 ms, but something has by 1300 ms, which pins the splash
		// delay to that window. Without a user it goes to LoginActivity; with a saved user it goes
		// to the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LoginActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		new Info(app).saveUser("alice", "alice");
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(ViewMyAppList.class.getName(), next(splash));
	}

	@Test
	public void listShowsUserAppsWithHistorySearchesAndRefreshes() throws Exception {
		new Info(app).saveUser("alice", "alice");
		AppVo known = new AppVo();
		known.setId("a3");
		ArrayList<AppVo> history = new ArrayList<AppVo>();
		history.add(known);
		new AppsHistoryManager(app).saveApps(history, "alice");
		HQCHApplication.mHelper.updateTimeStamp("a3");

		final ViewMyAppList list = Robolectric.buildActivity(ViewMyAppList.class).setup().get();
		// The stub gives alice three apps. a3 already has a history time, so its row carries the
		// "+" marker.
		waitUntil(() -> count(list) == 3);
		assertEquals("天气 天气预报 记账+", row(list, 0) + " " + row(list, 1) + " " + row(list, 2));
		assertEquals(View.GONE, list.findViewById(R.id.wid_loaddata).getVisibility());
		// Icons are cached under images, in a file named by the MD5 of the icon URL. The test
		// waits until that file exists.
		final File icon = new File(PublicUtil.getExternalDestination() + "/images",
				PublicUtil.getMD5Str(WebServiceServer.start().base + "/files/a1/icon.png"));
		waitUntil(icon::isFile);
		// 已有的应用更新名称，保留下载时间
		assertEquals("记账", history("a3").getName());
		assertTrue(history("a3").getLastTime() > 0);
		// a1 is new to the history, so its time starts at 0.
		assertEquals(0, history("a1").getLastTime());

		EditText search = (EditText) list.findViewById(R.id.viewmyapplist_et_search);
		search.setText("天气");
		// Both ENTER down and up are sent to trigger the search; "天气" matches two of the three
		// apps.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> count(list) == 2);
		assertEquals("天气预报", row(list, 1));

		// The delete button only empties the search box. Cancel then reloads the full list of
		// three.
		list.findViewById(R.id.viewmyapplist_btn_delete).performClick();
		assertEquals("", search.getText().toString());
		list.findViewById(R.id.viewmyapplist_btn_cancel).performClick();
		waitUntil(() -> count(list) == 3);

		// 下拉超过表头高度后松手：按搜索框里的文字刷新
		search.setText("记账");
		ListView lv = (ListView) list.findViewById(R.id.viewmyapplist_listview);
		long t = SystemClock.uptimeMillis();
		// The down, move and up events share downTime t. The move to y=400 is what pulls past the
		// header.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		waitUntil(() -> count(list) == 1);
		assertEquals("记账+", row(list, 0));

		// The left button opens CaptureActivity and the right one opens MoreActivity.
		list.findViewById(R.id.btn_left).performClick();
		assertEquals(CaptureActivity.class.getName(), next(list));
		list.findViewById(R.id.btn_right).performClick();
		assertEquals(MoreActivity.class.getName(), next(list));

		// 返回键由列表处理，其他键（如音量键）交还系统
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The first back press shows this toast instead of leaving.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void independentModeLoadsFromItsServicePath() throws Exception {
		new Info(app).saveUser("bob", "bob");
		// In independent mode bob gets one app, fetched from the other service path.
		HQCHApplication.isIndependent = true;
		final ViewMyAppList list = Robolectric.buildActivity(ViewMyAppList.class).setup().get();
		waitUntil(() -> count(list) == 1);
	}

	@Test
	public void emptyAnswerShowsNoRecords() throws Exception {
		new Info(app).saveUser("bob", "bob");
		// With the stub's empty flag set, the list gets an adapter with 0 rows and shows the
		// no-data image.
		WebServiceServer.empty = true;
		final ViewMyAppList list = Robolectric.buildActivity(ViewMyAppList.class).setup().get();
		waitUntil(() -> count(list) == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.viewlit_img_nodata).getVisibility());
	}

	@Test
	public void deadServerShowsErrorAndReloadLoadsAgain() throws Exception {
		new Info(app).saveUser("bob", "bob");
		// The stub is stopped before the activity is built, so the first load fails and child 1 of
		// LoadDataProgress shows loadfail. Clicking it after a restart loads bob's single app,
		// "日历".
		WebServiceServer.stop();
		final ViewMyAppList list = Robolectric.buildActivity(ViewMyAppList.class).setup().get();
		final LoadDataProgress load = (LoadDataProgress) list.findViewById(R.id.wid_loaddata);
		final String fail = app.getString(R.string.loadfail);
		waitUntil(() -> fail.equals(((TextView) load.getChildAt(1)).getText().toString()));
		assertEquals(View.VISIBLE, load.getVisibility());

		WebServiceServer.start();
		load.performClick();
		waitUntil(() -> count(list) == 1);
		assertEquals("日历", row(list, 0));
		assertEquals(View.GONE, load.getVisibility());
	}

	@Test
	public void itemTapDownloadsAppAndListMarksItOnReturn() throws Exception {
		new Info(app).saveUser("alice", "alice");
		ActivityController<ViewMyAppList> controller = Robolectric.buildActivity(ViewMyAppList.class).setup();
		final ViewMyAppList list = controller.get();
		waitUntil(() -> count(list) == 3);
		((ListView) list.findViewById(R.id.viewmyapplist_listview)).performItemClick(null, 2, 2);
		// Tapping position 2 picks a2, which is passed as the serializable "app" extra to an
		// activity started for a result.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		AppVo vo = (AppVo) intent.getSerializableExtra("app");
		assertEquals("a2", vo.getId());

		DownLoadAppActivity down = Robolectric.buildActivity(DownLoadAppActivity.class, intent).setup().get();
		assertEquals("天气预报", ((TextView) down.findViewById(R.id.download_app_name)).getText().toString());
		// A successful download shows file_update_success, sets lastUpdateTimeFlag to a2, writes
		// style.css into the resource dir, and gives a2 a history time.
		down.findViewById(R.id.download_app_btn).performClick();
		final String ok = app.getString(R.string.file_update_success);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ok.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertEquals("a2", HQCHApplication.lastUpdateTimeFlag);
		assertTrue(new File(HQCHApplication.getInstance().getResourceDir(), "style.css").isFile());
		assertTrue(history("a2").getLastTime() > 0);

		down.onBackPressed();
		assertTrue(down.isFinishing());
		// Leaving the download page returns RESULT_OK. Pausing and resuming the list then reloads
		// it with row 1 marked as downloaded.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(down).getResultCode());
		controller.pause().resume();
		waitUntil(() -> count(list) == 3 && "天气预报+".equals(row(list, 1)));
	}

	@Test
	public void newerVersionAsksAndOpensUrl() throws Exception {
		new Info(app).saveUser("alice", "alice");
		// With verCode 2 the stub reports a version the list treats as newer, so the prompt shows
		// on opening. Confirming it starts ACTION_VIEW on /files/app.apk.
		WebServiceServer.verCode = 2;
		ViewMyAppList list = Robolectric.buildActivity(ViewMyAppList.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件有新版本!马上更新?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(WebServiceServer.start().base + "/files/app.apk", view.getDataString());
	}
}
