/*
 * Turns a raw string response into a typed outcome. A body that parses to a JSONObject goes to the
 * abstract onSuccess. Anything else goes to the abstract onFailure: an array, a quoted string,
 * bare text, an empty body or a parse error. Both outcomes are delivered through runOnHandler, and
 * the raw body is kept in mResponseContent.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * http异步数据请求的回掉，以json数据结果作为解析标准，当返回的数据无法解析成json时，会使用onFailure()回掉
 */
public abstract class JsonResponseCallBack extends BaseResponseCallBack {
	/**
	 * Holds the last successful raw body, or "" after a failure, so subclasses can reach the text
	 * behind a parsed result.
	 */
	protected String mResponseContent = "";

	/**
	 * Only text wrapped in braces or brackets goes to JSONTokener. Text in double quotes has the
	 * quotes stripped, and anything else comes back trimmed. For example, "  \"ok\"  " yields the
	 * String ok, which onSuccess then routes to onFailure because it is not a JSONObject.
	 */
	private Object parseContent(final String content) throws JSONException {
		// Empty or null content returns null, which fails the JSONObject check in onSuccess and is
		// reported as unparsable.
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Object parsedValue = null;
		String value = content.trim();

		if ((value.startsWith("{") && value.endsWith("}")) || (value
				.startsWith("[") && value.endsWith("]"))) {
			parsedValue = new JSONTokener(value).nextValue();
		} else if (value.startsWith("\"") && value.endsWith("\"")) {
			parsedValue = value.substring(1, value.length() - 1);
		}
		return parsedValue != null ? parsedValue : value;
	}

	@Override
	public void onFinish() {
	}
	
	@Override
	public void onProgress(long bytesWritten, long totalSize) {
	}

	protected abstract void onFailure(int statusCode, Map<String, String> headers, String responseString, Throwable error);

	protected abstract void onSuccess(int statusCode, Map<String, String> headers, JSONObject response);

	@Override
	public void onFailure(final int statusCode, final Map<String, String> headers, final Throwable error) {
		// Cleared so that a body stored by an earlier success on this callback is not mistaken for
		// this failure's content.
		mResponseContent = "";
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, null, error);
			}
		});
	}

	@Override
	public void onSuccess(final int statusCode, final Map<String, String> headers, final String content) {
		try {
			mResponseContent = content;

			// Parsing happens before the post, so a JSONException surfaces in the catch below
			// instead of inside the posted Runnable.
			final Object parsed = parseContent(content);
			runOnHandler(new Runnable() {
				@Override
				public void run() {
					if (parsed instanceof JSONObject) {
						onSuccess(statusCode, headers, (JSONObject) parsed);
					} else {
						onFailure(statusCode, headers, content, new JSONException("Response cannot be parsed as JSON Object data"));
					}
				}
			});

		} catch (final JSONException e) {
			runOnHandler(new Runnable() {
				@Override
				public void run() {
					onFailure(statusCode, headers, content, e);
				}
			});
		}

	}
}
