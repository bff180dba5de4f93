/*
 * Fetches the user's tabs from "/fapi/user-tab" without parameters and appends the parsed "tabs"
 * array to a list that stays filled until clear(). As a plain ApiRequest it has no paging, and
 * fillParams adds nothing.
 */
package com.m4399.forums.base.home;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.main.SubTab;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserTabsRequest extends ApiRequest {

	private List<SubTab> tabs;

	public UserTabsRequest() {
		super();
		tabs = new ArrayList<>();
	}

	public List<SubTab> getTabs() {
		return tabs;
	}

	@Override
	public String getPath() {
		return "/fapi/user-tab";
	}

	@Override
	public void handleData(JSONObject obj) {

		// Unlike the paged requests, this does not call super.handleData, and tabs is not cleared
		// first, so repeated responses accumulate.
		List<SubTab> list = ForumsJsonUtilPK.parseArray(obj, "tabs", SubTab.class);
		CollectionsUtil.addList(tabs, list);

	}

	@Override
	public void clear() {
		tabs.clear();
	}

	@Override
	public boolean isEmpty() {
		return tabs.isEmpty();
	}

	@Override
	public void fillParams(Map<String, Object> params) {
	}
}
