/*
 * Holds the success and error callbacks used by the listener mode of WebServicePool.
 */
package cn.cyrenia.vertify.network.request;

/**
 * 网络请求回调
 */
public class NetWorkRequest {
	public interface OnSuccessListener {
		void onResponse(String response);
	}

	public interface OnErrorListener {
		void onErrorResponse(String error);
	}
}
