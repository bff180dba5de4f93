/*
 * Reads query parameters from the data URI of an Intent and tells whether that URI uses the m4399
 * scheme, which marks an Intent coming from a web link. Parsing is delegated to
 * UrlUtils.parseParams on the URI's string form.
 */
package com.m4399.framework.helpers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.forums.utils.UrlUtils;

import java.util.Map;

/**
 * 意图跳转时,对于传递的参数,某些情况需要特殊处理
 * 
 * 
 */
public class IntentHelper {
	
	/**
	 * 从intent参数中取参数
	 */
	public static String getUriParam(Intent intent, String parmName) {
		// "" when there is no Intent or data URI; when the URI lacks the parameter, the map
		// lookup's result is returned, which may be null.
		String ret = "";
		if (intent != null && intent.getData() != null) {
			Map<String, String> params = UrlUtils.parseParams(intent
					.getData().toString());
			ret = (String) params.get(parmName);
		}
		return ret;

	}
	
	/**
	 * 从intent参数中取参数
	 */
	public static ArrayMap<String, String> getUriParams(Intent intent) {
		// Always returns a map, empty when there is no Intent or data URI.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		if (intent != null && intent.getData() != null) {
			params.putAll(UrlUtils.parseParams(intent
					.getData().toString()));
		}
		return params;

	}

	/**
	 * The Intent must be non-null; true only when its data URI has the scheme "m4399".
	 */
	public static boolean isStartByWeb(Intent intent) {
		boolean startByWeb = false;
		if (intent.getData() != null) {
			if ("m4399".equals(intent.getData().getScheme())) {
				startByWeb = true;
			}
		}
		return startByWeb;
	}

	/**
	 * Same scheme test on the Activity's own Intent.
	 */
	public static boolean isStartByWeb(Activity activity) {
		Intent intent = activity.getIntent();
		boolean startByWeb = false;
		if (intent.getData() != null) {
			if ("m4399".equals(intent.getData().getScheme())) {
				startByWeb = true;
				String target = intent.getStringExtra("from");
				TextUtils.isEmpty(target);
			}
		}
		return startByWeb;
	}
}
