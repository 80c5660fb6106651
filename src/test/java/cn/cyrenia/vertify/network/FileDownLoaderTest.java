/*
 * Robolectric tests that run FileDownLoader against the local WebServiceServer's /files/a2/
 * folder. They check what lands in PublicUtil.getExternalDestination()/apps/a2, which dialog or
 * toast ends the run, and the last-update time saved through AppsHistoryManager for user alice.
 * setUp starts the server (start returns the running one if there is one), makes a bare Activity
 * the HQCHApplication.mainActivity and saves one app record a2 for lastTime() to read back. Each
 * test calls download, which returns at once, then polls with waitUntil for a dialog or the
 * FINISHED status before asserting. HQCHApplication.DEBUG is static state shared by all tests, so
 * tearDown puts it back to false.
 */
package cn.cyrenia.vertify.network;

import static cn.cyrenia.ckj10555016.view.ViewMyAppListTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.Main;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.mcd.db.AppsHistoryManager;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;
import cn.cyrenia.mcd.widget.DialogProgress;
import cn.cyrenia.stubs.server.WebServiceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 下载应用文件：落入资源目录、重试、DEBUG 时经临时目录、取消、记录时间、成功对话框 */
@RunWith(RobolectricTestRunner.class)
public class FileDownLoaderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;
	private String base;

	@Before
	public void setUp() {
		base = WebServiceServer.start().base + "/files/a2/";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HQCHApplication.mainActivity = activity;
		// Ties the run to app a2, the only record saved below, which is the one lastTime() reads.
		HQCHApplication.lastUpdateTimeFlag = "a2";
		AppVo vo = new AppVo();
		vo.setId("a2");
		ArrayList<AppVo> apps = new ArrayList<AppVo>();
		apps.add(vo);
		// Without this list, get(0) in lastTime() would have no entry to read.
		new AppsHistoryManager(app).saveApps(apps, "alice");
	}

	@After
	public void tearDown() {
		HQCHApplication.DEBUG = false;
	}

	/**
	 * Builds one URL per name under base. AsyncTask.execute returns before any file is fetched, so
	 * callers must poll for the outcome.
	 */
	private FileDownLoader download(String... names) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String n : names) {
			urls.add(base + n);
		}
		FileDownLoader loader = new FileDownLoader(activity, urls);
		loader.execute();
		return loader;
	}

	private long lastTime() {
		return new AppsHistoryManager(app).getAll("alice").get(0).getLastTime();
	}

	/**
	 * Sorting removes the unspecified order of File.list. A folder that does not exist gives an
	 * empty array instead of null.
	 */
	private String[] resourceFiles() {
		String[] names = new File(PublicUtil.getExternalDestination(), "apps/a2").list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}

	/**
	 * Waits until the newest dialog is an AlertDialog whose message is file_update_success.
	 * String.valueOf turns a null message into text instead of throwing inside the poll.
	 */
	private void waitForSuccessDialog() throws InterruptedException {
		final String ok = app.getString(R.string.file_update_success);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ok.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void filesLandTimeIsRecordedAndDialogOpensMain() throws Exception {
		download("index.html", "app.json", "style.css");
		waitForSuccessDialog();
		// The expected array is alphabetical because resourceFiles sorts, not because of download
		// order.
		assertArrayEquals(new String[] {"app.json", "index.html", "style.css"}, resourceFiles());
		assertEquals("body{color:#333}", new String(Files.readAllBytes(
				new File(PublicUtil.getExternalDestination(), "apps/a2/style.css").toPath()), "UTF-8"));
		assertTrue(lastTime() > 0);

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains main-looper work queued by the click, so the started intent is recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// assertEquals on the whole flag set means any extra flag besides FLAG_ACTIVITY_CLEAR_TOP
		// fails here.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
	}

	@Test
	public void missingFileIsRetriedAndOthersStillLand() throws Exception {
		// missing.txt is not on the server and answers 404 on every try. One such file is within
		// the limit, so the run still ends in the success dialog with both other files in place.
		download("index.html", "missing.txt", "app.json");
		waitForSuccessDialog();
		assertArrayEquals(new String[] {"app.json", "index.html"}, resourceFiles());
		assertTrue(lastTime() > 0);

		// 最后一轮重试仍失败的文件才计数：超过 10 个时报告失败、取消并关掉进度框
		String[] missing = new String[11];
		// Eleven names, one over the limit of 10, none of them served.
		for (int i = 0; i < missing.length; i++) {
			missing[i] = "missing" + i;
		}
		// The same failing batch runs with DEBUG off and then on, so both download paths must
		// report failure in the same way.
		for (boolean debug : new boolean[] {false, true}) {
			HQCHApplication.DEBUG = debug;
			ShadowToast.reset();
			final FileDownLoader loader = download(missing);
			// execute runs onPreExecute on this thread before returning, so the newest dialog here
			// is the progress dialog the task just opened.
			Dialog progress = ShadowDialog.getLatestDialog();
			// A cancelled AsyncTask also reaches FINISHED, so this wait ends for both outcomes.
			waitUntil(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
			assertTrue(loader.isCancelled());
			// The expected text is a literal, not a string resource, and must match exactly.
			assertEquals("更新数据失败,请检查配置！", ShadowToast.getTextOfLatestToast());
			assertFalse(progress.isShowing());
		}
	}

	@Test
	public void debugGoesThroughTempFolderWhichIsCopiedThenDeleted() throws Exception {
		HQCHApplication.DEBUG = true;
		download("index.html", "app.json", "style.css");
		waitForSuccessDialog();
		assertArrayEquals(new String[] {"app.json", "index.html", "style.css"}, resourceFiles());
		// The temp folder used in DEBUG mode must be gone once the copy has finished.
		assertFalse(new File(PublicUtil.getExternalDestination(), "temp").exists());
		assertTrue(lastTime() > 0);
	}

	@Test
	public void cancelledDownloadCopiesNothingAndRecordsNoTime() throws Exception {
		HQCHApplication.DEBUG = true;
		// A leftover file in the temp dir before the run. A cancelled run must neither copy it
		// into apps/a2 nor delete it.
		File partial = new File(HQCHApplication.getInstance().getTempDir(), "index.html");
		Files.write(partial.toPath(), new byte[] {1});
		// 先占住 AsyncTask 的串行执行器，下载在取消之前不会开始
		final CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				// Puts the interrupt flag back instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		});
		final FileDownLoader loader = download("index.html", "app.json");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof DialogProgress);
		// Cancelling the progress dialog is the only thing that cancels the task here. idle runs
		// the queued callbacks so the cancel lands before the gate opens and doInBackground can
		// start.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// The loader can only run from this point on. Had the cancel not taken effect, both files
		// would download and the checks below would fail.
		gate.countDown();
		waitUntil(() -> loader.getStatus() == AsyncTask.Status.FINISHED);

		assertTrue(loader.isCancelled());
		// This failure toast comes from the update_failed resource, unlike the fixed text checked
		// in the over-10 failure case.
		assertEquals(app.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, resourceFiles().length);
		assertTrue(partial.exists());
		// The record from setUp was saved without a time, so 0 shows that the cancelled run wrote
		// none.
		assertEquals(0, lastTime());
	}
}
