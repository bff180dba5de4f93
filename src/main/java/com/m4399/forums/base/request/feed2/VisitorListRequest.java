/*
 * Fetches the visitor list with a GET request and turns the users parsed by FeedUserListRequest
 * into a display list. In that list, a date title item comes before each run of visits on the same
 * day. handleData lets the base class fill users, then rebuilds visitors from the whole users list
 * and replaces the field.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.personal.VisitorUserModel;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forumslib.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 访客列表
 */

public class VisitorListRequest extends FeedUserListRequest {

    private List<VisitorUserModel> visitors = new ArrayList<>();

    public List<VisitorUserModel> getVisitors() {
        return visitors;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        // Replaced rather than appended, so visitors matches what users holds at this point.
        visitors = buildVisitorList(users);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    /**
     * Compares each user's visit month and day with the previous user's. For visits on day A, day
     * A and day B, the result is title A, user, user, title B, user. The first user always gets a
     * title, and an empty list gives an empty result.
     */
    private ArrayList<VisitorUserModel> buildVisitorList(List<FeedCommonUserModel> list) {
        ArrayList<VisitorUserModel> visitors = new ArrayList<>();
        FeedCommonUserModel preUser = null;
        for (FeedCommonUserModel user : list) {
            int month = DateUtil.getMonth(user.getVisitTime());
            int day = DateUtil.getDay(user.getVisitTime());
            VisitorUserModel visitorUserModel = new VisitorUserModel();
            // A title is built for every user but is only added when the date changes.
            VisitorUserModel title = new VisitorUserModel();
            if (preUser == null) {
                title.setMonth(String.valueOf(month));
                title.setDay(String.valueOf(day));
                visitors.add(title);
            } else {
                int preMonth = DateUtil.getMonth(preUser.getVisitTime());
                int preDay = DateUtil.getDay(preUser.getVisitTime());
                if (preMonth != month || preDay != day) {
                    title.setMonth(String.valueOf(month));
                    title.setDay(String.valueOf(day));
                    visitors.add(title);
                }
            }
            visitorUserModel.setFeedCommonUserModel(user);
            visitors.add(visitorUserModel);
            preUser = user;
        }
        return visitors;
    }

    @Override
    public String getPath() {
        return "/fapi/zone-visitorList";
    }
}
