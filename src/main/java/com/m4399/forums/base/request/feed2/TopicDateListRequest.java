/*
 * Loads a user's thread list through UserThreadRequest, then marks which threads begin a new date.
 * A list can then show a date header above the first thread of each day.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.base.provider.UserThreadRequest;
import com.m4399.forums.models.topic.TopicSimpleDataModel;

import java.util.List;

import org.json.JSONObject;

/**
 * 带日期的帖子列表
 */

public class TopicDateListRequest extends UserThreadRequest {
    public TopicDateListRequest(int uid) {
        super(uid);
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        // Runs after super so the marks cover the threads just parsed; each call re-marks the
        // whole list from the start.
        markDateHeaders();
    }

    public void markDateHeaders() {
        List<TopicSimpleDataModel> threads = this.threads;
        if (threads == null || threads.isEmpty()) {
            return;
        }

        //标记头部
        TopicSimpleDataModel preModel = null;
        for (int i = 0; i < this.threads.size(); i++) {
            TopicSimpleDataModel model = this.threads.get(i);
            if (preModel == null) {
                model.setShowDate(true);
            } else {
                int preDay = preModel.getPostDay();
                int preMonth = preModel.getPostMonth();
                int currentDay = model.getPostDay();
                int currentMonth = model.getPostMonth();
                // Only day and month are compared, so threads posted on day A, day A and day B get
                // true, false, true; the year is not checked.
                model.setShowDate(!(preDay == currentDay && preMonth == currentMonth));
            }
            preModel = this.threads.get(i);
        }
    }



    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
