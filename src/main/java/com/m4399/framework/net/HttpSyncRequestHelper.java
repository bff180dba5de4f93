/*
 * Sends a request through doRequestWithAgent and adapts the outcome to the caller's
 * HttpResponseListener using a JsonResponseCallBack. A body that parses as a JSON object reaches
 * listener.onSuccess after the response kind is set. Any failure is logged in detail and passed to
 * listener.onFailure without the body. The request's headers and API type are read from the
 * listener itself.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import com.m4399.framework.utils.NetUtils;

import timber.log.Timber;

import java.util.Map;

import org.json.JSONObject;

/**
 * 同步模式的http工具实现类 注意: 服务器返回的字符串要求是JsonObject类型的字符串
 */
public class HttpSyncRequestHelper extends BaseHttpRequestHelper {

	private static HttpSyncRequestHelper instance;

	/**
	 * 获取单例
	 * @return instance
	 */
	public static HttpSyncRequestHelper getInstance() {
		// Both the lazy creation and the read happen under the class lock, so concurrent first
		// callers get one shared instance. The constructor is public, though, so other instances
		// can still be created.
		synchronized (HttpSyncRequestHelper.class) {
			if (instance == null) {
				instance = new HttpSyncRequestHelper();
			}
			return instance;
		}
	}

	public HttpSyncRequestHelper() {
	}

	/**
	 * Left empty because this helper builds no client of its own; doRequestWithAgent performs the
	 * request.
	 */
	@Override
	protected void initHttpClient() {
	}

	/**
	 * 获取网络数据,返回结果需可解析为JSONObject
	 * 
	 * @param url
	 * 请求地址
	 * @param params
	 * 参数值
	 * @param apiType
	 * 请求类型
	 * @param listener
	 * 请求侦听器
	 */
	public IHandle request(final String url, final Map<String, Object> params, final int apiType, final HttpResponseListener listener) {
		// Both checks throw in the caller before any request starts, so an empty URL or a null
		// listener never reaches doRequestWithAgent.
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("Illegal URL,should not be empty");
		}

		if (listener == null) {
			throw new IllegalArgumentException("Illegal HttpResponseListener,should not be null");
		}

		return doRequestWithAgent(apiType, url, params, new JsonResponseCallBack() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Map<String, String> headers, String responseString, Throwable error) {

				Timber.d("status = %d", statusCode);
				Timber.d("responseString = %s", responseString);
				Timber.d("error = %s", error);
				Timber.d("headers = null");

				String stringBuilder = "接口请求失败了:\n" + "请求地址:" + url + "\n"
						+ "请求IP:" + NetUtils.getInetAddressByUrl(url) + "\n"
						+ "失败详细信息:\n" + "status=" + statusCode + "\n"
						+ "responseString=" + responseString + "\n"
						+ "error=" + error;
				if (headers == null) {
					Timber.v(stringBuilder + "\nheader=null", new Object[0]);
				} else {
					Timber.v(stringBuilder + "\nheader=" + headers.toString(), new Object[0]);
				}

				// The raw responseString is only written to the log. The listener receives null in
				// its place, together with the error, status and headers.
				listener.onFailure(error, statusCode, null, 1, headers);
			}

			@Override
			public boolean onPreResponse(int status, Map<String, String> headers, long contentLength) {
				return listener.onPreResponse(status, headers, contentLength);
			}

			@Override
			public void onSuccess(int statusCode, Map<String, String> headers, JSONObject response) {
				// The kind is set on the listener before onSuccess runs, so the listener can read
				// it while it handles the response.
				HttpResponseDataKind kind = HttpResponseDataKind.HttpRequest;
				kind.setKindCode(1);
				listener.setResponseDataKind(kind);
				listener.onSuccess(response, headers, true);
			}
		}, listener.getHeaders(), false,listener.getApiType());
	}

}
