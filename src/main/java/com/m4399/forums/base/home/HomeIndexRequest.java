/*
 * Loads the forum home page from "/fapi/index" with caching enabled. Each response is split into
 * tabs, groups, rotating images ("turn"), a notice count ("notice") and a topic list. Tabs, groups
 * and images are read only while shouldSaveCache() is true, while the notice count and topics are
 * read on every response. The "first" parameter starts at 1 and is set to 0 once any response has
 * been handled, so only setFirst can make later requests send 1 again.
 */
package com.m4399.forums.base.home;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.main.DigestImageItem;
import com.m4399.forums.models.main.SubTab;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.topic.ThemeDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forums.utils.spannable.TopicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 <pre>
 论坛首页接口
 </pre>
 */

public class HomeIndexRequest extends PagedRequest {

	/**
	 * Sent as the "first" parameter: 1 before the first handled response, 0 afterwards unless
	 * setFirst changes it.
	 */
	private int                        first        = 1;
	private List<GroupSimpleDataModel> groups       = new ArrayList<>();
	private List<DigestImageItem>      digestImages = new ArrayList<>();
	private List<TopicSimpleDataModel> topics       = new ArrayList<>();
	private ArrayList<SubTab>          tabs         = new ArrayList<>();
	/**
	 * Replaced on every response rather than merged, so it always reflects the latest "notice"
	 * object.
	 */
	private ForumsMsgNumModel          messageNum;

	public HomeIndexRequest() {
		setCacheEnabled(true);
	}

	public List<GroupSimpleDataModel> getGroups() {
		return groups;
	}

	public List<DigestImageItem> getDigestImages() {
		return digestImages;
	}

	public ForumsMsgNumModel getMessageNum() {
		return messageNum;
	}

	public ArrayList<SubTab> getTabs() {
		return tabs;
	}

	public List<TopicSimpleDataModel> getTopics() {
		return topics;
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		// When shouldSaveCache() is false, these three lists keep whatever earlier responses put
		// into them.
		if (shouldSaveCache()) {
			List<SubTab> tab = ForumsJsonUtilPK.parseArray(obj, "tabs", SubTab.class);
			CollectionsUtil.addList(tabs, tab);
			List<GroupSimpleDataModel> list = ForumsJsonUtilPK.parseArray(obj, "mtag", GroupSimpleDataModel.class);
			CollectionsUtil.addList(groups, list);
			List<DigestImageItem> items = ForumsJsonUtilPK.parseArray(obj, "turn", DigestImageItem.class);
			CollectionsUtil.addList(digestImages, items);
		}
		JSONObject messageJson = ForumsJsonUtilPK.getJSONObject("notice", obj);
		messageNum = Fson.convert2Model(messageJson, ForumsMsgNumModel.class);
		// The "topic" array, parsed as ThemeDataModel, and the "threadList.normal" array are both
		// passed to TopicUtil.getAddedList, and only its result is appended to topics.
		List<ThemeDataModel> topicList = ForumsJsonUtilPK.parseArray(obj, "topic", ThemeDataModel.class);
		List<TopicSimpleDataModel> themes = ForumsJsonUtilPK.parseArray(obj, "threadList.normal", TopicSimpleDataModel
				.class);
		List<TopicSimpleDataModel> addList = TopicUtil.getAddedList(themes, topicList);
		CollectionsUtil.addList(topics, addList);
		// Runs after every response, so later requests send first=0 until setFirst is called.
		this.first = 0;
	}

	@Override
	public String getPath() {
		return "/fapi/index";
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {
		params.put("first", first);
	}

	/**
	 * Only the four lists are emptied; messageNum and first keep their values.
	 */
	@Override
	public void clear() {
		groups.clear();
		digestImages.clear();
		topics.clear();
		tabs.clear();
	}

	public void setFirst(int first) {
		this.first = first;
	}


	@Override
	public boolean isEmpty() {
		// True only when all four lists are empty; messageNum is not considered.
		return groups.isEmpty() && digestImages.isEmpty() && topics.isEmpty() && tabs.isEmpty();
	}
}
