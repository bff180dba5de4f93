/*
 * Fetches the user's favorited threads page by page with a GET and appends each page to threads.
 * fillExtraParams adds nothing, so only PagedRequest's own parameters are sent. clear empties the
 * list, and isEmpty reports whether any thread has been collected.
 */
package com.m4399.forums.base.provider;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.personal.MyCollectionDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收藏列表
 */

public class FavoriteListRequest extends PagedRequest {

    private List<MyCollectionDataModel> threads = new ArrayList<>();


    public FavoriteListRequest() {
        super();
    }


    public List<MyCollectionDataModel> getThreads() {
        return threads;
    }


    @Override
    public void clear() {
        threads.clear();
    }


    @Override
    public boolean isEmpty() {
        return threads.isEmpty();
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }


    @Override
    public void fillExtraParams(Map<String, Object> map) {
    }


    @Override
    public String getPath() {

        return "/fapi/favorite-list";
    }


    @Override
    public void handleData(JSONObject json) {
        // The base parses first, which keeps paging state in step before this page's threadList is
        // appended.
        super.handleData(json);
        List<MyCollectionDataModel> list = ForumsJsonUtilPK.parseArray(json, "threadList",
                MyCollectionDataModel.class);
        // addAll keeps earlier pages, so loading the same page again without clear repeats its
        // entries.
        threads.addAll(list);
    }
}
