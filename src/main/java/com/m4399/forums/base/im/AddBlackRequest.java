/*
 * Sends one target user id as "toUid" to "/fapi/pm-addBlack" to add that user to the black list.
 * The response body is ignored, the request holds no result data, and isEmpty always reports
 * false.
 */
package com.m4399.forums.base.im;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class AddBlackRequest extends ApiRequest {

	private String toUid;

	public AddBlackRequest(String toUid) {
		this.toUid = toUid;
	}

	@Override
	public String getPath() {

		return "/fapi/pm-addBlack";
	}

	public String getToUid() {
		return toUid;
	}

	@Override
	public void fillParams(Map<String, Object> params) {
		putParam(params, "toUid", toUid);
	}

	@Override
	public void handleData(JSONObject obj) {

	}

	@Override
	public void clear() {

	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
