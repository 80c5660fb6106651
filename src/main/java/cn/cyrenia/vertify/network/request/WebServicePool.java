/*
 * Runnable that makes one web service call through WebServiceRequest.call and reports the text in
 * one of two ways, chosen by the constructor. With a Handler, it sends a message tagged with what
 * and the result under soresult, and failures carry ViewConstant.ERROR. With listeners, it posts
 * to the main thread and calls the error or success listener.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cyrenia.ckj10555016.view.ViewConstant;

/**
 * 在后台线程调用 web service，结果交给 Handler（"soresult"）或回调
 */
public class WebServicePool implements Runnable {
	private int what;
	private Handler handler;
	private NetWorkRequest.OnSuccessListener successListener;
	private NetWorkRequest.OnErrorListener errorListener;
	private String paramName, params, namespace, url, method;

	public WebServicePool(int what, Handler handler, String paramName, String params, String namespace, String url, String method) {
		this.what = what;
		this.handler = handler;
		init(paramName, params, namespace, url, method);
	}

	public WebServicePool(NetWorkRequest.OnSuccessListener successListener, NetWorkRequest.OnErrorListener errorListener, String paramName, String params, String namespace, String url, String method) {
		this.successListener = successListener;
		this.errorListener = errorListener;
		init(paramName, params, namespace, url, method);
	}

	private void init(String paramName, String params, String namespace, String url, String method) {
		this.paramName = paramName;
		this.params = params;
		this.namespace = namespace;
		this.url = url;
		this.method = method;
	}

	/**
	 * Starts the given pool on a new thread, which need not be this instance.
	 */
	public void doRequest(WebServicePool pool) {
		new Thread(pool).start();
	}

	@Override
	public void run() {
		String result;
		boolean failed = false;
		try {
			result = WebServiceRequest.call(paramName, params, namespace, url, method);
		} catch (Exception e) {
			e.printStackTrace();
			result = ViewConstant.ERROR;
			failed = true;
		}
		// Handler mode returns here; the listeners are set only by the other constructor.
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			Bundle data = new Bundle();
			data.putString("soresult", result);
			msg.setData(data);
			handler.sendMessage(msg);
			return;
		}
		// Copied into final locals so the posted Runnable can capture them.
		final String answer = result;
		final boolean error = failed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null listener for the outcome drops the result without notice.
				if (error) {
					if (errorListener != null) {
						errorListener.onErrorResponse(answer);
					}
				} else if (successListener != null) {
					successListener.onResponse(answer);
				}
			}
		});
	}
}
