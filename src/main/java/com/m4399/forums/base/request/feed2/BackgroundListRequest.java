/*
 * Fetches the list of recommended background images as a paged request and collects them across
 * responses. After the base class handles a response, handleData parses the response's "list"
 * array into RecommendBgImgModel items and appends them to backgrounds. Because items are appended
 * rather than replaced, each later page adds to the earlier ones until clear empties the list.
 * isEmpty tests that same list, and callers read the results through getBackgrounds.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.personal.RecommendBgImgModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 获取背景列表
 */

public class BackgroundListRequest extends PagedRequest {

    private List<RecommendBgImgModel> backgrounds = new ArrayList<>();

    public List<RecommendBgImgModel> getBackgrounds() {
        return backgrounds;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        List<RecommendBgImgModel> list = ForumsJsonUtilPK.parseArray(jsonObject, "list", RecommendBgImgModel.class);
        backgrounds.addAll(list);
    }

    @Override
    public void clear() {
        backgrounds.clear();
    }

    @Override
    public boolean isEmpty() {
        return backgrounds.isEmpty();
    }

    @Override
    public void fillExtraParams(Map<String, Object> map) {

    }

    @Override
    public String getPath() {
        return "/fapi/zone-backgroundList";
    }
}
