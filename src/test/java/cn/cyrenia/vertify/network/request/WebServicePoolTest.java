/*
 * Robolectric tests that run WebServicePool and HttpUploadFileRequestPool against WebServiceServer
 * and check how the answers come back. A pool built with a what code and a Handler delivers its
 * answer as the soresult string in the message bundle, and the handler files it in results by
 * what. A pool built with listeners calls onResponse or onErrorResponse, and the test records
 * which thread ran the callback. waitFor idles the main looper so posted messages and callbacks
 * actually run. An unreachable server yields "-1" on both paths.
 */
package cn.cyrenia.vertify.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.YYGYContants;
import cn.cyrenia.stubs.server.WebServiceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebServicePoolTest {
	/**
	 * Handler replies keyed by Message.what. A second reply with the same what overwrites the
	 * first.
	 */
	private final Map<Integer, String> results = new HashMap<Integer, String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The answer travels in the message's Bundle under soresult, not in obj or arg fields.
			results.put(msg.what, msg.getData().getString("soresult"));
		}
	};
	/**
	 * waitFor stops as soon as either of these is set, so each test uses a listener pool only
	 * after its handler check is done.
	 */
	private String answer, error;
	private boolean onMainThread;

	@Before
	public void startServer() {
		WebServiceServer.start();
	}

	/**
	 * Runs up to 500 rounds of idle plus a 10 ms sleep, about 5 s in all. A timeout returns
	 * silently and leaves the failure to the asserts.
	 */
	private void waitFor(int what) throws InterruptedException {
		for (int i = 0; i < 500 && !results.containsKey(what) && answer == null && error == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Only the URL varies between calls. The trailing version argument asks for the server's
	 * version answer, which is why the test looks for verCode.
	 */
	private WebServicePool listenerPool(String url) {
		return new WebServicePool(new NetWorkRequest.OnSuccessListener() {
			@Override
			public void onResponse(String response) {
				// Both the success and error tests require this to be true.
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
				answer = response;
			}
		}, new NetWorkRequest.OnErrorListener() {
			@Override
			public void onErrorResponse(String err) {
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
				error = err;
			}
		}, "json", "{\"deviceType\":\"1\"}", "http://ws.cms.example", url, "version");
	}

	@Test
	public void answerReachesHandlerAndListenerOnMainThread() throws Exception {
		// userName is empty, and the server's appList keeps any name that contains it, so every
		// app of bob on the first page of up to 99 comes back.
		WebServicePool pool = new WebServicePool(7, handler, "json", "{\"userId\":\"bob\",\"userName\":\"\",\"currPage\":1,\"pageSize\":99}",
				"http://ws.cms.example", HQCHApplication.IP_CYRENIA_UPDATE + "/v2.0/software.ws", "appList");
		pool.doRequest(pool);
		waitFor(7);
		assertTrue(YYGYContants.checkResult(results.get(7)));
		assertTrue(results.get(7).contains("日历"));

		WebServicePool version = listenerPool(YYGYContants.UPDATA_SUBURL);
		version.doRequest(version);
		// Listener pools send no handler message, so what 0 never arrives; the loop ends when
		// answer is set instead.
		waitFor(0);
		assertNotNull(answer);
		assertTrue(answer.contains("\"verCode\""));
		assertTrue(onMainThread);
	}

	@Test
	public void deadServerGivesMinusOneAndErrorListener() throws Exception {
		// Binds a free port, reads it and closes the socket so nothing listens there, which makes
		// the connection fail at once.
		ServerSocket socket = new ServerSocket(0);
		String dead = "http://127.0.0.1:" + socket.getLocalPort() + "/software.ws";
		socket.close();
		WebServicePool pool = new WebServicePool(2, handler, "json", "{}", "http://ws.cms.example", dead, "appList");
		pool.doRequest(pool);
		waitFor(2);
		// "-1" in place of a response body marks a request that never reached a server.
		assertEquals("-1", results.get(2));

		WebServicePool version = listenerPool(dead);
		version.doRequest(version);
		waitFor(0);
		assertEquals("-1", error);
		assertTrue(onMainThread);
	}

	@Test
	public void uploadSendsFieldsAndFiles() throws Exception {
		File picture = File.createTempFile("pic", ".jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// 0xff alone is not valid UTF-8, so this checks that the file is sent and stored as raw
		// bytes.
		out.write(new byte[]{1, 2, 3, (byte) 0xff});
		out.close();
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", "alice");
		params.put("templateId", "T1");
		// Chinese text checks that field values survive the UTF-8 round trip.
		params.put("templateItems", "[{\"submitText\":\"标题\"}]");
		Map<String, File> files = new LinkedHashMap<String, File>();
		// The server stores files under the multipart part name, and the final assert looks them
		// up with this same key, so the pool must send the key unchanged, suffix included.
		files.put(picture.getPath() + "##i9", picture);
		HttpUploadFileRequestPool pool = new HttpUploadFileRequestPool(11, YYGYContants.INFO_RELEASE_SUBMIT, handler, params, files);
		pool.doRequest(pool);
		waitFor(11);
		assertTrue(YYGYContants.checkResult(results.get(11)));
		// lastSubmit is static server state, replaced on every multipart post.
		WebServiceServer.Submit submit = WebServiceServer.lastSubmit;
		assertEquals("alice", submit.fields.get("memberId"));
		assertEquals("[{\"submitText\":\"标题\"}]", submit.fields.get("templateItems"));
		assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xff}, submit.files.get(picture.getPath() + "##i9"));
	}
}
