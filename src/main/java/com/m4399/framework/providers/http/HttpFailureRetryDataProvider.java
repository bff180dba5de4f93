package com.m4399.framework.providers.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 将Http请求失败的参数重新上传
 *
 */
public class HttpFailureRetryDataProvider extends NetworkDataProvider {

	private int method;
	private String url4;
	private String params;
	private int apiType;

	/**
	 * 将失败请求的参数字符串拆分为请求参数
	 *
	 * @param url
	 *            Http请求地址
	 * @param builder
	 *            请求参数
	 */
	@Override
	protected void buildRequestParams(String url, ArrayMap builder) {
		if (params == null) {
			return;
		}
		// The decoded string is split on & then on the first =; a pair without = keeps its name
		// with an empty value.
		String[] dataParams = params.split("&");
		for (String p : dataParams) {
			String[] vas = p.split("=", 2);
			if (vas.length == 2) {
				// Values are used after decoding, so an encoded & or = inside a value would split
				// wrongly.
				builder.put(vas[0], vas[1]);
			} else {
				builder.put(vas[0], "");
			}
		}
	}

	@Override
	protected void clearAllData() {

	}

	@Override
	protected int getApiType() {
		// A stored absolute http address forces api type 5 regardless of the saved apiType.
		if (!TextUtils.isEmpty(url4) && url4.startsWith("http")) {
			return 5;
		}
		return apiType;
	}

	@Override
	public boolean isEmpty() {
		// Always reports data present, because this provider only resends a request and keeps no
		// results.
		return false;
	}

	@Override
	public void loadData(ILoadPageEventListener listener) {
		loadData(url4, method, listener);
	}

	@Override
	protected void parseResponseData(JSONObject json) {

	}

	/**
	 * 设置请求时的参数
	 * 
	 * @param p
	 *            请求参数
	 */
	public void setParams(String p) {
		try {
			// The whole parameter string is URL-decoded once here; on failure params keeps its
			// previous value.
			params = URLDecoder.decode(p, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置请求类型
	 * 
	 * @param mt
	 *            请求类型
	 */
	public void setMethod(int mt) {
		method = mt;
	}

	/**
	 * 设置请求地址
	 * 
	 * @param u
	 *            请求地址
	 */
	public void setUrl(String u) {
		url4 = u;
	}

	public void setApiType(int type) {
		this.apiType = type;
	}
}
