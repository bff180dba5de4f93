/*
 * Loads the paged list of feed themes, appending each page's data array to items and adding the
 * current user's uid when a session is logged in.
 */
package com.m4399.forums.base.request.feed;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取说说主题列表
 */
public class FeedSubjectListRequest extends PagedRequest {

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        items.addAll(ForumsJsonUtilPK.parseArray(jsonObject, "data", FeedThemeModel.class));
    }

    @Override
    public void fillExtraParams(Map<String, Object> temp) {
        // 登录用户传递uid
        UserSession mySelfInfo = LoginManager.getInstance().getSession();
        // Anonymous sessions send no uid, and getCurrentUser is read only after the login check
        // passes.
        if (mySelfInfo.isLogin2()) {
            temp.put("uid", mySelfInfo.getCurrentUser().getUid());
        }
    }

    @Override
    public String getPath() {
        return "/fapi/feed-subjectList";
    }
}
