/*
 * Pages through new threads from the groups the user follows, via "/fapi/user-newThread". Each
 * response's "threadList.normal" entries are appended to one list, and no query parameters are
 * added beyond PagedRequest's own.
 */
package com.m4399.forums.base.home;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 <pre>

 关注版块的帖子列表接口

 </pre>
 */

public class UserThreadsRequest extends PagedRequest {

	/**
	 * Grows across pages and is emptied only by clear().
	 */
	private List<TopicSimpleDataModel> threads = new ArrayList<>();

	public List<TopicSimpleDataModel> getThreads() {
		return threads;
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {

	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		// Only "threadList.normal" is read here; there is no "topic" array to merge as the home
		// tab requests do.
		List<TopicSimpleDataModel> list = ForumsJsonUtilPK.parseArray(obj, "threadList.normal", TopicSimpleDataModel
				.class);
		CollectionsUtil.addList(threads, list);

	}

	@Override
	public String getPath() {
		return "/fapi/user-newThread";
	}

	@Override
	public void clear() {
		threads.clear();
	}

	@Override
	public boolean isEmpty() {
		return threads.isEmpty();
	}
}
