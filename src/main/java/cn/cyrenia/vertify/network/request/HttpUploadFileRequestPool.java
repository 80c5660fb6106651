/*
 * Runnable that POSTs text fields and files as one multipart/form-data body and delivers the
 * response text to a Handler. run calls upload on whatever thread runs it, substitutes
 * ViewConstant.ERROR on any exception, and sends a message with the caller's what code and the
 * text under soresult. doRequest starts a new thread for the pool passed in, which need not be
 * this instance.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cyrenia.ckj10555016.view.ViewConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 在后台线程以 multipart/form-data 上传字段和文件，结果交给 Handler（"soresult"）
 */
public class HttpUploadFileRequestPool implements Runnable {
	/**
	 * Each part starts with --BOUNDARY, and the body ends with --BOUNDARY--.
	 */
	private static final String BOUNDARY = "----cyreniaFormBoundary7MA4YWxk";
	private int what;
	private String url;
	private Handler handler;
	private Map<String, String> params;
	private Map<String, File> files;

	public HttpUploadFileRequestPool(int what, String url, Handler handler, Map<String, String> params, Map<String, File> files) {
		this.what = what;
		this.url = url;
		this.handler = handler;
		this.params = params;
		this.files = files;
	}

	public void doRequest(HttpUploadFileRequestPool pool) {
		new Thread(pool).start();
	}

	@Override
	public void run() {
		String result;
		try {
			result = upload();
		} catch (Exception e) {
			e.printStackTrace();
			// Failure is not a separate message type; the handler must compare the text against
			// ViewConstant.ERROR.
			result = ViewConstant.ERROR;
		}
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("soresult", result);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private String upload() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A null value becomes an empty field; each part ends with CRLF before the next
			// boundary.
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=utf-8\r\n\r\n" + (param.getValue() == null ? "" : param.getValue()) + "\r\n");
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			// The map key serves as both the field name and the filename.
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getKey() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file.getValue());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// CRLF ends the file data before the next boundary line.
			write(out, "\r\n");
		}
		// The closing delimiter has the trailing -- that multipart requires.
		write(out, "--" + BOUNDARY + "--\r\n");
		out.close();
		// Reading the response completes the request; a status of 400 or more makes getInputStream
		// throw, which run reports as ERROR.
		String result = WebServiceRequest.read(conn.getInputStream());
		conn.disconnect();
		return result;
	}

	private static void write(OutputStream out, String text) throws Exception {
		// All text parts are UTF-8 encoded, matching the declared charset.
		out.write(text.getBytes("UTF-8"));
	}
}
