/*
 * Base for share-to-feed requests built on LoggedInRequest: it adds the content text and ignores
 * the reply, and subclasses supply the path and their own parameters after calling
 * super.fillParams.
 */
package com.m4399.forums.base.request.feed;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：分享到说说
 */
public abstract class SharePresenter extends LoggedInRequest {


    private String content; // 分享要说的内容

    public SharePresenter(Context context) {
        super(context);
    }

    @Override
    public int buildUrl() {
        return R.string.common_sending;
    }

    /**
     * Sharing yields no data to parse.
     */
    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        // content stays null until setContent sets it.
        temp.put("content", content);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false; nothing is stored from the reply.
        return false;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
