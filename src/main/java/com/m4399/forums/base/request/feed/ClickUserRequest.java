/*
 * Fetches one page of users who liked a feed, sending feed_id along with the paged parameters, and
 * flattens them into items for display. Each user becomes a VisitorUserModel wrapper, preceded by
 * a month/day separator entry whenever its like date differs from the previous user's. lastUser
 * carries that comparison across pages, and clear resets it so the next first page starts with a
 * separator.
 */
package com.m4399.forums.base.request.feed;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.personal.VisitorUserModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forumslib.utils.DateUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 移动端说说：获取点赞用户列表
 */
public class ClickUserRequest extends PagedRequest {

    public List<VisitorUserModel> getVisitors() {
        // appendVisitors adds only VisitorUserModel entries: separator rows carry month and day,
        // user rows wrap a FeedCommonUserModel.
        return (List<VisitorUserModel>) items;
    }

    private int feedId;
    /**
     * Last user appended, kept across pages; null means no separator has been written yet.
     */
    private FeedCommonUserModel lastUser = null;


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);

        List<FeedCommonUserModel> users = ForumsJsonUtilPK.parseArray(jsonObject, "list", FeedCommonUserModel.class);
        appendVisitors(users);
    }

    private void appendVisitors(List<FeedCommonUserModel> users) {
        final List items = this.items;
        for (FeedCommonUserModel user : users) {
            // Only month and day are compared, so two consecutive likes on the same month and day
            // of different years share one separator.
            int month = DateUtil.getMonth(user.getLikeTime());
            int day = DateUtil.getDay(user.getLikeTime());
            VisitorUserModel visitor = new VisitorUserModel();
            // Allocated on every pass but added to items only when a separator is needed.
            VisitorUserModel dayOfMonth = new VisitorUserModel();
            if (lastUser == null) {
                //第一个设置分隔
                dayOfMonth.setMonth(String.valueOf(month));
                dayOfMonth.setDay(String.valueOf(day));
                items.add(dayOfMonth);
            } else {
                int monthL = DateUtil.getMonth(lastUser.getLikeTime());
                int dayL = DateUtil.getDay(lastUser.getLikeTime());
                // Example: likes on March 5, March 5, March 4 give separator 3/5, user, user,
                // separator 3/4, user.
                if (monthL == month && dayL == day) {
                    //同一天无需设置
                } else {
                    //不同天就设置分隔
                    dayOfMonth.setMonth(String.valueOf(month));
                    dayOfMonth.setDay(String.valueOf(day));
                    items.add(dayOfMonth);
                }
            }
            visitor.setFeedCommonUserModel(user);
            items.add(visitor);
            // Updated after every user so the next comparison, possibly on the next page, is
            // against the user just added.
            lastUser = user;
        }
    }

    @Override
    public void fillExtraParams(Map<String, Object> temp) {
        temp.put("feed_id", feedId);
    }

    @Override
    public String getPath() {
        return "/fapi/feed-getClickUser";
    }

    @Override
    public void clear() {
        super.clear();
        // Reset so that after a reload the first user again gets a separator.
        lastUser = null;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
}
