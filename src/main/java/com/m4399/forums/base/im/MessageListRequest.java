/*
 * Pages through the conversation list at "/fapi/pm-list" and merges each response's "list" into
 * messages through CollectionsUtil.addTailAndRemoveOldIfNeed. A "maxtime" parameter is added only
 * when a positive maxTime has been set.
 */
package com.m4399.forums.base.im;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.im.ShortMsgDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageListRequest extends PagedRequest {

	private List<ShortMsgDataModel> messages;
	/**
	 * A value of zero or less leaves "maxtime" out of the request entirely.
	 */
	private long maxTime;

	public List<ShortMsgDataModel> getMessages() {
		return messages;
	}

	public MessageListRequest() {
		super();
		messages = new ArrayList<>();
	}

	@Override
	public String getPath() {
		return "/fapi/pm-list";
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		List<ShortMsgDataModel> list = ForumsJsonUtilPK.parseArray(obj, "list", ShortMsgDataModel.class);
		CollectionsUtil.addTailAndRemoveOldIfNeed(this.messages, list);
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {
		// Example: the default 0 sends no "maxtime", while setMaxTime(100) sends maxtime=100.
		if (maxTime > 0) {
			params.put("maxtime", maxTime);
		}
	}

	@Override
	public void clear() {
		messages.clear();
	}

	@Override
	public boolean isEmpty() {
		return messages.isEmpty();
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
	}

}
