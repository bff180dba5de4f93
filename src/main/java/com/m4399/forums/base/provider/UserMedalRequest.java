/*
 * Fetches a user's medals page by page, appending them to medals, and stores the href value of
 * each response in link. isEmpty always returns false, so the request never reports an empty
 * result, even while medals is empty.
 */
package com.m4399.forums.base.provider;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.personal.MedalInfo;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取用户徽章列表
 */
public class UserMedalRequest extends PagedRequest {
    private String link;
    private List<MedalInfo> medals = new ArrayList<>();

    @Override
    public boolean isEmpty() {
        return false;
    }


    public List<MedalInfo> getMedals() {
        return medals;
    }


    public String getLink() {
        return link;
    }


    @Override
    public void fillExtraParams(Map<String, Object> map) {

    }


    @Override
    public String getPath() {
        return "/fapi/user-medal";
    }


    @Override
    public void handleData(JSONObject json) {
        super.handleData(json);
        List<MedalInfo> temp = new ArrayList<>();
        List<MedalInfo> medalInfoList = ForumsJsonUtilPK.parseArray(json, "medal", MedalInfo.class);
        // Each response overwrites link, so it holds the value from the latest page.
        link = ForumsJsonUtilPK.getString("href", json);
        // Medals are appended to the earlier pages. clear empties this list but leaves link as it
        // was.
        CollectionsUtil.addList(medals, medalInfoList);
    }


    @Override
    public void clear() {
        medals.clear();
    }
}
