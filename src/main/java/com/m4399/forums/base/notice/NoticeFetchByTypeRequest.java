/*
 * Loads a paged notice list for one notice type and accumulates the models across pages in list.
 * fillExtraParams adds type to the paging parameters PagedRequest supplies. handleData lets the
 * base parse paging state before the new page is appended. clear empties the accumulated list.
 */
package com.m4399.forums.base.notice;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知列表接口请求
 */
public class NoticeFetchByTypeRequest extends PagedRequest {
    private String type;
    /**
     * Protected so subclasses share the accumulated list, and getList returns this same instance.
     */
    protected List<NoticeModel> list = new ArrayList<>();
    private long time = 0;


    public NoticeFetchByTypeRequest() {
    }


    public long getTime() {
        return time;
    }


    public List<NoticeModel> getList() {
        return list;
    }


    @Override
    public boolean isEmpty() {
        // Empty means no notice has been accumulated since the last clear.
        return list.isEmpty();
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }


    @Override
    public void fillExtraParams(Map<String, Object> map) {
        putParam(map, "type", type);
    }


    @Override
    public void clear() {
        list.clear();
    }


    @Override
    public String getPath() {
        return "/fapi/notice-fetchByType";
    }


    @Override
    public void handleData(JSONObject json) {
        // The base parses first, so paging state is updated before this page is appended.
        super.handleData(json);
        List<NoticeModel> models = ForumsJsonUtilPK.parseArray(json, "list", NoticeModel.class);
        // This page is added at the tail of list through the helper, after any earlier pages.
        CollectionsUtil.addTailAndRemoveOldIfNeed(list, models);
        ForumsJsonUtilPK.getInt("num.at", json);
        ForumsJsonUtilPK.getInt("num.mtag", json);
        ForumsJsonUtilPK.getInt("num.follow", json);
        ForumsJsonUtilPK.getInt("num.feed", json);
        // time is read only when shouldSaveCache is true; otherwise it keeps its previous value, 0
        // on a new request.
        if (shouldSaveCache()) {
            time = ForumsJsonUtilPK.getInt("time", json);
        }
    }


    public void setType(String type) {
        this.type = type;
    }
}
