/*
 * Skips JSON parsing and always reports success. The raw string is placed inside a client-built
 * envelope, {"code":"100","result":{"data":content,"message":...}}, which is posted to onSuccess.
 * Because of this, the parent's unparsable-body failure path is never reached from here.
 */
package com.m4399.framework.net;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将返回的字符串包装成Json对象
 * 
 */
public abstract class JsonWrapResponseCallBack extends JsonResponseCallBack {

	@Override
	public void onSuccess(final int statusCode, final Map<String, String> headers, final String content) {
		final JSONObject wrapper = new JSONObject();
		try {
			wrapper.put("code", "100");
			JSONObject result = new JSONObject();
			result.put("data", content);
			wrapper.put("result", result);
			// The message still appears in the output, even though it is added after result is
			// attached, because wrapper holds the same result object.
			result.put("message", "Client assembled json");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		runOnHandler(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, headers, wrapper);
			}
		});

	}

}
