/*
 * Stand-in: the launcher, playing the Android host under Robolectric for the README's start command
 * (mvn -q test -Dtest=Launcher -Duser=alice). It starts the server replacement, launches the
 * manifest's launcher activity, follows each screen that opens and prints its visible text; with
 * -Duser=NAME it signs in through the login stand-in. With -Dstart=CLASS -Dextras=KEY=VALUE,... it
 * launches that activity with those string extras instead, as am start -n CLASS --es KEY VALUE does.
 */
package cn.cyrenia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.stubs.server.WebServiceServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 启动器替身：在 Robolectric 里扮演安卓宿主，逐屏打印可见文字。 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		WebServiceServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			String user = System.getProperty("user", "").trim();
			String start = System.getProperty("start", "").trim();
			if (!start.isEmpty()) {// 宿主的另一种入口：显式 intent 带字符串 extras
				intent = new Intent().setClassName(app, start);
				// Unlike am start --es, pairs are split on commas and trimmed, so a value cannot
				// hold a comma or edge spaces, and a pair with no key is dropped.
				for (String pair : System.getProperty("extras", "").split(",")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
			// Unlike a device, the walk stops after ten screens, or when no new activity starts
			// within about five seconds of simulated time.
			for (int screen = 0; intent != null && screen < 10; screen++) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
				settle(activity);
				print(activity);
				if (cls.getSimpleName().equals("LoginActivity")) {
					// Without -Duser the run ends at the login screen instead of waiting for
					// input.
					if (user.isEmpty()) {
						break;
					}
					first(activity.getWindow().getDecorView(), EditText.class).setText(user);
					first(activity.getWindow().getDecorView(), Button.class).performClick();
				}
				intent = next(activity);
			}
		} finally {
			WebServiceServer.stop();
		}
	}

	/** 推进主线程时钟并给后台线程时间；有列表的屏等到列表装上数据，发布页等到表单建好或显示加载失败（最多 10 秒）。 */
	private static void settle(Activity activity) throws InterruptedException {
		AdapterView<?> list = first(activity.getWindow().getDecorView(), AdapterView.class);
		ViewGroup form = activity.findViewById(R.id.info_release_dyn_rootview);
		View loadError = activity.findViewById(R.id.wid_loaddata);
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
		} while ((list != null && list.getAdapter() == null
				|| form != null && form.getChildCount() == 0 && loadError.getVisibility() != View.VISIBLE)
				&& System.currentTimeMillis() < end);
		idle();
	}

	/** 等下一个被打开的屏（最多 5 秒的模拟时钟），没有则 null。 */
	private static Intent next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	private static String lastToast;

	private static void print(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		collect(decor, true);
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("(提示) " + toast);
		}
		lastToast = toast;
	}

	/** 打印可见视图的文字（TextView 的 text，没有则 hint），一行一个；列表没有子视图时取适配器的行。 */
	private static void collect(View v, boolean laidOut) {
		if (v.getVisibility() != View.VISIBLE || (laidOut && !v.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.toString().trim().length() > 0) {
				System.out.println(s.toString().trim());
			}
		}
		if (v instanceof AdapterView && ((ViewGroup) v).getChildCount() == 0 && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) v), false);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), laidOut);
			}
		}
	}

	/** 视图树里第一个该类型的视图。 */
	private static <T> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
