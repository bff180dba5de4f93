/*
 * Builds a logged-in POST that follows or unfollows the target held in follow and reads back the
 * resulting follow_status. The endpoint is chosen from action, which the constructor defaults to
 * 0. The caller sets follow, and optionally action, before sending. After a response,
 * getFollowStatus holds the parsed value. setFollowable(false) makes isValid report false.
 */
package com.m4399.forums.base.feed;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;

import java.util.Map;

import org.json.JSONObject;

public class FeedFollowRequest extends LoggedInRequest {
    private String follow;
    private int followStatus;
    /**
     * Zero selects the follow endpoint and any other value selects unfollow, as decided in
     * getPath.
     */
    private int action;
    private boolean followable = true;//通过状态判断是否能发送关注、取消关注接口


    public FeedFollowRequest(Context context) {
        this(context, 0);
    }


    public FeedFollowRequest(Context context, int action) {
        super(context);
        this.action = action;
    }


    public int getFollowStatus() {
        return followStatus;
    }


    public String getFollow() {
        return follow;
    }


    public int getAction() {
        return action;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        // Only follow is sent as a parameter; the follow or unfollow choice travels in the path
        // instead.
        map.put("follow", follow);
    }


    public void setAction(int action) {
        this.action = action;
    }


    public void setFollow(String follow) {
        this.follow = follow;
    }


    @Override
    public void handleData(JSONObject json) {
        // Each response overwrites followStatus rather than keeping an earlier value.
        followStatus = ForumsJsonUtilPK.getInt("follow_status", json);
    }


    @Override
    public void clear() {
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }


    @Override
    public String getPath() {
        // For example, action 0 posts to feed-follow, while 1 or -1 both post to feed-unfollow.
        if (action == 0) {
            return "/fapi/feed-follow";
        } else {
            return "/fapi/feed-unfollow";
        }
    }


    /**
     * 通过状态判断是否能发送关注、取消关注接口
     */
    public void setFollowable(boolean mIsFollowable) {
        this.followable = mIsFollowable;
    }


    @Override
    public boolean isValid() {
        // Starts as true, so the request stays valid until setFollowable(false) is called.
        return followable;
    }


    @Override
    protected boolean alwaysParseResult() {
        return true;
    }
}
