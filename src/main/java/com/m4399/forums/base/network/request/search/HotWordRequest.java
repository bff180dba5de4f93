/*
 * Fetches hot search words from /fapi/search-HotWord for an optional key and holds only the latest
 * list. The same key is sent as the skey parameter and also used as the JSON path the words are
 * read from, so the no-argument constructor reads with an empty path.
 */
package com.m4399.forums.base.network.request.search;

import com.m4399.forums.models.search.HotWordInfo;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forums.base.request.PagedRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 热词请求
 */
public class HotWordRequest extends PagedRequest {
    @Override
    public String getPath() {
        return "/fapi/search-HotWord";
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    /**
     * Stays empty when the no-argument constructor is used.
     */
    private String skey = "";
    protected List<HotWordInfo> hotWords = new ArrayList<>();

    public HotWordRequest() {
        this.setCacheEnabled(true);
    }

    public HotWordRequest(String key) {
        skey = key;
        this.setCacheEnabled(true);
    }

    public List<HotWordInfo> getHotWords() {
        return hotWords;
    }

    @Override
    public void handleData(JSONObject result) {
        super.handleData(result);
        // Clearing before adding makes each response replace the list instead of appending to the
        // words already held.
        clear();
        List<HotWordInfo> hotWordInfos = ForumsJsonUtilPK.parseArray(result, skey, HotWordInfo.class);
        hotWords.addAll(hotWordInfos);
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        putParam(params, "skey", skey);
    }

    @Override
    public void clear() {
        hotWords.clear();
    }

    @Override
    public boolean isEmpty() {
        return hotWords.isEmpty();
    }
}
