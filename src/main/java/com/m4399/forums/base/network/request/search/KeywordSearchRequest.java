/*
 * Abstract base for paged keyword searches. setKeyword stores the term, and fillExtraParams sends
 * it as keyword, so a subclass that overrides it must call super.
 */
package com.m4399.forums.base.network.request.search;

import com.m4399.forums.base.request.PagedRequest;

import java.util.Map;

/**
 * 关键字搜索请求
 */
public abstract class KeywordSearchRequest extends PagedRequest {

    private String keyword;

    @Override
    public void fillExtraParams(final Map<String, Object> params) {
        putParam(params, "keyword", keyword);
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }
}
