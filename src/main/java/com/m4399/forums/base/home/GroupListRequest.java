/*
 * Fetches a paged list of groups over GET from "/fapi/mtag-list". The entries of each response's
 * "list" array are kept in one list that lives as long as the request object. No query parameters
 * are added beyond what PagedRequest supplies, and isEmpty looks only at that list.
 */
package com.m4399.forums.base.home;

import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupListRequest extends PagedRequest {

	/**
	 * Filled only by handleData and emptied only by clear(); getGroups returns this same instance,
	 * so callers see later pages as they arrive.
	 */
	private List<GroupSimpleDataModel> groups;

	public GroupListRequest() {
		super();
		groups = new ArrayList<>();
	}

	public List<GroupSimpleDataModel> getGroups() {
		return groups;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	public String getPath() {
		return "/fapi/mtag-list";
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		List<GroupSimpleDataModel> list = ForumsJsonUtilPK.parseArray(obj, "list", GroupSimpleDataModel.class);
		// The list is not cleared before merging, so each page goes after the earlier ones until
		// clear() runs.
		CollectionsUtil.addTailAndSkipIfExist(groups, list);
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {

	}

	@Override
	public void clear() {
		groups.clear();
	}

	@Override
	public boolean isEmpty() {
		return groups.isEmpty();
	}

}
