/*
 * Searches users by nickname at "/fapi/friend-search", sending the nick set through setNick and
 * appending each page of "list" results to friends. Results from earlier calls stay in the list,
 * so clear() must run before a new search.
 */
package com.m4399.forums.base.im;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendSearchRequest extends PagedRequest {

	private List<FriendDataModel> friends;

	private String nick;

	public FriendSearchRequest() {
		super();
		friends = new ArrayList<>();

	}

	public List<FriendDataModel> getFriends() {
		return friends;
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		List<FriendDataModel> list = ForumsJsonUtilPK.parseArray(obj, "list", FriendDataModel.class);
		CollectionsUtil.addList(friends, list);
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {
		// The nick is read when parameters are built, so setNick has to be called before that
		// point.
		putParam(params, "nick", nick);
	}

	@Override
	public void clear() {
		friends.clear();
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	@Override
	public boolean isEmpty() {
		return friends.isEmpty();
	}

	@Override
	public String getPath() {
		return "/fapi/friend-search";
	}
}
