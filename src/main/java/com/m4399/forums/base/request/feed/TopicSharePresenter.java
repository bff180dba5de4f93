/*
 * Shares the thread given by threadId to the feed stream, sending it as tid after the parent's
 * content parameter.
 */
package com.m4399.forums.base.request.feed;

import android.content.Context;

import java.util.Map;

public class TopicSharePresenter extends SharePresenter {

    private int threadId;

    public TopicSharePresenter(Context context, int threadId) {
        super(context);
        this.threadId = threadId;
    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        // The parent puts content first, then the thread id is added.
        super.fillParams(temp);
        temp.put("tid", threadId);
    }

    @Override
    public String getPath() {
        return "/fapi/feed-threadShare";
    }
}
