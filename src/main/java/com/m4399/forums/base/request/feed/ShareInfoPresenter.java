/*
 * Shares a link to the feed stream: the parent fills the content parameter first, then type,
 * title, description, url and picture are taken from the ShareInfo given at construction.
 */
package com.m4399.forums.base.request.feed;

import android.content.Context;

import com.m4399.forums.models.anniversary.ShareInfo;

import java.util.Map;

/**
 * 准备移动端说说：分享链接到说说
 */
public class ShareInfoPresenter extends SharePresenter {

    private ShareInfo shareInfo;

    public ShareInfoPresenter(Context context, ShareInfo shareInfo) {
        super(context);
        this.shareInfo = shareInfo;
    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        super.fillParams(temp);
        temp.put("type", shareInfo.getType());
        temp.put("title", shareInfo.getTitle());
        // The summary is sent under the key desc.
        temp.put("desc", shareInfo.getSummary());
        temp.put("url", shareInfo.getUrl());
        // getPics is sent as returned, under the key pic.
        temp.put("pic", shareInfo.getPics());
    }

    @Override
    public String getPath() {
        return "/fapi/feed-share";
    }
}
