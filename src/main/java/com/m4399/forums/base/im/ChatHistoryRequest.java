/*
 * Reads one page of a private conversation with toUid from "/fapi/pm-read". The request sends a
 * direction, sid values, a thread id and a history time as parameters. Each response replaces the
 * held message list rather than extending it, and also records the "black" flag and a "mark"
 * string. alwaysParseResult and shouldSaveCache both return true unconditionally.
 */
package com.m4399.forums.base.im;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.im.ChatDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatHistoryRequest extends PagedRequest {

	/**
	 * Holds only the messages of the most recent response.
	 */
	private List<ChatDataModel> list;
	private long            timeHistory;
	private int             dir;
	private int             maxSid;
	private int             tid;
	private long            sid = 0;
	private String          toUid;
	private String          mark;
	private boolean         black;

	public ChatHistoryRequest(String toUid) {
		this.toUid = toUid;
		list = new ArrayList<>();
	}

	public List<ChatDataModel> getList() {
		return list;
	}

	@Override
	public String getPath() {
		return "/fapi/pm-read";
	}

	@Override
	protected boolean alwaysParseResult() {
		return true;
	}

	public String getMark() {
		return mark;
	}

	public boolean isBlack() {
		return black;
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		// Cleared before parsing so the list mirrors this response alone; callers that need the
		// whole history must keep earlier pages themselves.
		list.clear();
		black = ForumsJsonUtilPK.getBoolean("black", obj);

		// This local shadows the field, which is why the merge below names this.list explicitly.
		List<ChatDataModel> list = ForumsJsonUtilPK.parseArray(obj, "list", ChatDataModel.class);
		CollectionsUtil.addList(this.list, list);
		mark = ForumsJsonUtilPK.getString("mark", obj);
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {
		putParam(params, "dir", dir);
		putParam(params, "maxSid", maxSid);
		putParam(params, "sid", sid);
		putParam(params, "tid", tid);
		putParam(params, "time_history", timeHistory);
		putParam(params, "to_uid", toUid);
	}

	@Override
	public void clear() {
		list.clear();
	}

	/**
	 * Always true, so caching does not depend on which page was loaded.
	 */
	@Override
	public boolean shouldSaveCache() {
		return true;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public void setMaxSid(int maxSid) {
		this.maxSid = maxSid;
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

}
