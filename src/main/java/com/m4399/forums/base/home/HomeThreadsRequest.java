/*
 * Loads the thread list for one home-page tab from "/fapi/index-TabThread", sending the tabId set
 * through setTabId, and appends each response's threads to one list. When shouldSaveCache() holds,
 * it also places a weekly item from "zhoukuan" at the floor it names. In the same case it queues
 * ads from "ad" and inserts each as a wrapper model at its flow position. Ads whose position lies
 * beyond the current list stay queued for a later response.
 */
package com.m4399.forums.base.home;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.CardAdInfo;
import com.m4399.forums.models.topic.ThemeDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.models.topic.WeeklyDataMode;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forums.utils.spannable.TopicUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 <pre>

 论坛首页标签帖子列表接口

 </pre>
 */

public class HomeThreadsRequest extends PagedRequest {

	private int tabId;
	private List<TopicSimpleDataModel> threads = new ArrayList<>();
	/**
	 * Ads not yet placed; each entry is removed once it has been inserted into threads.
	 */
	private ArrayList<CardAdInfo>      ads;

	public HomeThreadsRequest() {
		setCacheEnabled(true);
		ads = new ArrayList<>();
	}

	/**
	 * Walks the queued ads in order and inserts each at index getFlow(), stopping at the first ad
	 * whose flow is past the end of threads. Example: with 5 threads and ads at flows 2 and 9, the
	 * first is inserted (size becomes 6), then 9 > 6 stops the loop and that ad stays queued.
	 */
	private void insertAds() {
		if (ads.isEmpty()) {
			return;
		}
		Iterator<CardAdInfo> iterator = ads.iterator();
		while (iterator.hasNext()) {
			CardAdInfo ad = iterator.next();
			// A flow equal to threads.size() is allowed and appends at the end; anything larger is
			// what List.add would reject with IndexOutOfBoundsException.
			if (ad.getFlow() > threads.size()) {
				break;
			}
			TopicSimpleDataModel model = new TopicSimpleDataModel();
			model.setGroupAdInfo(ad);
			threads.add(ad.getFlow(), model);
			iterator.remove();
		}
	}

	public List<TopicSimpleDataModel> getThreads() {
		return threads;
	}

	@Override
	public void handleData(JSONObject obj) {
		super.handleData(obj);
		List<ThemeDataModel> topicList = ForumsJsonUtilPK.parseArray(obj, "topic", ThemeDataModel.class);
		List<TopicSimpleDataModel> themes = ForumsJsonUtilPK.parseArray(obj, "threadList.normal", TopicSimpleDataModel
				.class);
		List<TopicSimpleDataModel> addList = TopicUtil.getAddedList(themes, topicList);
		CollectionsUtil.addList(threads, addList);

		if (shouldSaveCache()) {

			JSONObject weeklyJson = ForumsJsonUtilPK.getJSONObject("zhoukuan", obj);
			if (weeklyJson != null) {
				WeeklyDataMode weekly = Fson.convert2Model(weeklyJson, WeeklyDataMode.class);
				if (weekly != null) {
					int flow = weekly.getFloor();
					// Example with 10 threads: floor 10 or more appends at the end, floor -1
					// inserts at index 0, and floor 4 inserts at index 4, shifting the old item 4
					// and those after it down by one.
					if (flow > threads.size() - 1) {
						threads.add(new TopicSimpleDataModel(weekly));
					} else if (flow < 0) {
						threads.add(0, new TopicSimpleDataModel(weekly));
					} else {
						threads.add(flow, new TopicSimpleDataModel(weekly));
					}
				}
			}
			List<CardAdInfo> adList = ForumsJsonUtilPK.parseArray(obj, "ad", CardAdInfo.class);
			if (adList != null && !adList.isEmpty()) {
				ads.addAll(adList);
			}
			// Runs after the weekly item is placed, so ad flow positions count it as one of the
			// threads.
			insertAds();
		}
	}

	@Override
	public String getPath() {
		return "/fapi/index-TabThread";
	}

	@Override
	public void fillExtraParams(Map<String, Object> params) {
		params.put("tabId", tabId);
	}

	@Override
	public void clear() {
		threads.clear();
		ads.clear();
	}

	/**
	 * Also returns the value just assigned.
	 */
	public int setTabId(int tabId) {
		return this.tabId = tabId;
	}

	@Override
	public boolean isEmpty() {
		// Queued ads are not counted.
		return threads.isEmpty();
	}
}
