/*
 * Sends one target user id as "toUid" to "/fapi/pm-unBlack" to take that user off the black list.
 * The response body is ignored, and isEmpty always reports false.
 */
package com.m4399.forums.base.im;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class RemoveBlackRequest extends ApiRequest {

	private String toUid;

	public RemoveBlackRequest(String toUid) {
		this.toUid = toUid;
	}

	@Override
	public String getPath() {

		return "/fapi/pm-unBlack";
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
