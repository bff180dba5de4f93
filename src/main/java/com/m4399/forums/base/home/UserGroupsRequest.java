/*
 * Pages through the user's groups from "/fapi/user-mtag", using a start offset taken from the
 * current list size rather than a page number. The first page (start 0) also fills recommendGroups
 * from "recom", and it is the only case in which shouldSaveCache() reports true. A response may
 * end the groups list with a placeholder item that has tag id 99999999 and a localized "load more"
 * name. The next page removes the last item before appending its new entries.
 */
package com.m4399.forums.base.home;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserGroupsRequest extends PagedRequest {

	private List<GroupSimpleDataModel> groups;
	private List<GroupSimpleDataModel> recommendGroups;
	private int                        start;

	public UserGroupsRequest() {
		super();
		groups = new ArrayList<>();
		recommendGroups = new ArrayList<>();
	}

	@Override
	public void nextPage() {
		// The offset is size minus one so the trailing placeholder is not counted. Example: 7
		// groups plus the placeholder give size 8, start 7 and a page size of 8; only start 0 uses
		// 7.
		setStart(groups.size() - 1);
		if (start != 0) {
			setPageSize(8);
		} else {
			setPageSize(7);
		}
	}

	@Override
	public void resetPage() {
		super.resetPage();
		setStart(0);
		setPageSize(7);
	}

	public List<GroupSimpleDataModel> getGroups() {
		return groups;
	}

	public List<GroupSimpleDataModel> getRecommendGroups() {
		return recommendGroups;
	}

	@Override
	public String getPath() {
		return "/fapi/user-mtag";
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		boolean averageFive = true;
		if (shouldSaveCache()) {
			List<GroupSimpleDataModel> list = ForumsJsonUtilPK.parseArray(obj, "recom", GroupSimpleDataModel.class);
			CollectionsUtil.addList(recommendGroups, list);
		} else {
			// On later pages the last entry is dropped before merging; this expects it to be the
			// placeholder the previous response appended.
			groups.remove(groups.size() - 1);
		}
		List<GroupSimpleDataModel> list = ForumsJsonUtilPK.parseArray(obj, "list", GroupSimpleDataModel.class);
		CollectionsUtil.addTailAndSkipIfExist(groups, list);
		// A first page with more than one total page always gets the placeholder. Otherwise the
		// placeholder is added only when "last" is not 1, and an absent "last" counts as 1, which
		// means no placeholder.
		if (shouldSaveCache() && getTotalPage() > 1) {
			averageFive = true;
		} else {
			averageFive = ForumsJsonUtilPK.getInt("last", obj, 1) != 1;
		}
		addLoadMore(averageFive);
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {
		putParam(params, "recom", 1);
		putParam(params, "start", start);
	}

	@Override
	public void clear() {
		groups.clear();
		recommendGroups.clear();
	}

	public void addLoadMore(boolean isAddLoadMore) {
		//在列表末尾追加一个“加载更多”占位项
		if (isAddLoadMore) {
			GroupSimpleDataModel more = new GroupSimpleDataModel();
			// Uses the id 99999999 as the marker that tells this placeholder apart from real
			// groups.
			more.setTagId(99999999);
			more.setTagName(ForumsApplication.getApplication().getString(R.string.main_group_load_more));
			groups.add(groups.size(), more);
		}
	}

	public void setStart(int start) {
		this.start = start;
	}

	@Override
	public boolean isEmpty() {
		return groups.isEmpty() && recommendGroups.isEmpty();
	}

	@Override
	public boolean shouldSaveCache() {
		// Start is 0 only on the first page, as set by resetPage, so recommendations and caching
		// happen only there.
		return start == 0;
	}
}
