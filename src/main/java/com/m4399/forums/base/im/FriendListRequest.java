/*
 * Pages through the friend list over GET from "/fapi/friend-list", appending each response's
 * "list" entries to one list. The showImport flag is updated from every response, and nothing is
 * sent beyond PagedRequest's own parameters.
 */
package com.m4399.forums.base.im;

import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendListRequest extends PagedRequest {

	private List<FriendDataModel> friends;
	/**
	 * Overwritten by each response, so it reflects only the most recent page.
	 */
	private boolean showImport;

	public FriendListRequest() {
		super();
		friends = new ArrayList<>();
	}

	public List<FriendDataModel> getFriends() {
		return friends;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	public String getPath() {
		return "/fapi/friend-list";
	}

	public boolean isShowImport() {
		return showImport;
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		List<FriendDataModel> list = ForumsJsonUtilPK.parseArray(obj, "list", FriendDataModel.class);
		// friends is not cleared here, so pages accumulate until clear().
		CollectionsUtil.addList(friends, list);
		showImport = ForumsJsonUtilPK.getBoolean("showImport", obj);
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {

	}

	@Override
	public void clear() {
		friends.clear();
	}

	@Override
	public boolean isEmpty() {
		return friends.isEmpty();
	}

}
