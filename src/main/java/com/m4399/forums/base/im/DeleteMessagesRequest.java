/*
 * Deletes one conversation by sending its thread id to "/fapi/pm-del". The response body is
 * ignored, and isEmpty always reports false.
 */
package com.m4399.forums.base.im;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class DeleteMessagesRequest extends ApiRequest {

	private int tid;

	public DeleteMessagesRequest(int tid) {

		this.tid = tid;
	}

	@Override
	public String getPath() {

		return "/fapi/pm-del";
	}

	public int getTid() {
		return tid;
	}

	@Override
	public void fillParams(Map<String, Object> params) {
		// The single id is sent under the plural key "tids".
		putParam(params, "tids", tid);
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
