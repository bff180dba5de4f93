/*
 * Fetches the groups a user can quick-sign and turns them into one flat list of display rows.
 * handleData parses the low_level and height_level arrays and the can_sign flag, then
 * buildSignItems lays out the high-level rows first, followed by a tip row and the low-level rows.
 * Each block marks a header on its first row and a bottomer on its last. The request is posted
 * with getInfo sent as 1 or 0. clear must run before the object takes another response, because
 * buildSignItems appends to signItems without emptying it.
 */
package com.m4399.forums.base.request.group;

import android.text.SpannableString;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupQuickSignInfo;
import com.m4399.forums.models.group.GroupQuickSignModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 圈子快速签到的网络请求
 */

public class ForumsSignRequest extends PagedRequest {

    private boolean canSign;
    private List<GroupQuickSignModel> signItems;
    private List<GroupQuickSignInfo> lowLevelInfos;
    private List<GroupQuickSignInfo> highLevelInfos;
    private int highGradeCount;
    /**
     * Stored as 1 or 0 so it can be sent as an integer parameter; setGetInfo writes it and
     * isGetInfo reads it back.
     */
    private int getInfo;

    public ForumsSignRequest() {
        signItems = new ArrayList<>();
        lowLevelInfos = new ArrayList<>();
        highLevelInfos = new ArrayList<>();
    }

    /**
     * Works from the lists already parsed, so it must run after handleData has set both lists and
     * canSign. Example: two high and three low infos give 2 + 1 + 3 = 6 rows: high header at 0,
     * high bottomer at 1, the tip at 2, low header at 3 and low bottomer at 5. A single info in a
     * block is both header and bottomer.
     */
    private void buildSignItems() {
        highGradeCount = highLevelInfos.size();

        if (!highLevelInfos.isEmpty()) {
            for (int index = 0; index < highLevelInfos.size(); index++) {
                GroupQuickSignModel item = new GroupQuickSignModel();
                // When signing is not possible, every high-level row is pre-marked successful;
                // low-level rows never get this flag.
                if (!isCanSign()) {
                    item.setIsSuccess(true);
                }
                item.setHighGradeItem(highLevelInfos.get(index));

                if (index == 0) {
                    item.setIsHeader(true);
                }
                if (index == highLevelInfos.size() - 1) {
                    item.setIsBottomer(true);
                }

                signItems.add(item);
            }
        }
        if (!lowLevelInfos.isEmpty()) {
            GroupQuickSignModel tipItem = new GroupQuickSignModel();
            // The tip row carries only text from a string resource. It is added only when
            // low-level infos exist, and it sits between the two blocks.
            tipItem.setTips(new SpannableString(ForumsApplication.getApplication().getString(R.string.group_quick_sign_low_group_tips)));
            signItems.add(tipItem);

            for (int index = 0; index < lowLevelInfos.size(); index++) {
                GroupQuickSignModel signItem = new GroupQuickSignModel();
                signItem.setLowGradeItem(lowLevelInfos.get(index));

                if (index == 0) {
                    signItem.setIsHeader(true);
                }

                if (index == lowLevelInfos.size() - 1) {
                    signItem.setIsBottomer(true);
                }

                signItems.add(signItem);
            }
        }
    }

    public boolean isCanSign() {
        return canSign;
    }

    public List<GroupQuickSignModel> getSignItems() {
        return signItems;
    }

    public int getHighGradeCount() {
        return highGradeCount;
    }

    public boolean isGetInfo() {
        return getInfo == 1;
    }

    /**
     * canSign must be read before buildSignItems, because the high-level rows copy its value.
     */
    @Override
    public void handleData(JSONObject httpData) {
        super.handleData(httpData);
        lowLevelInfos = ForumsJsonUtilPK.parseArray(httpData, "low_level", GroupQuickSignInfo.class);
        highLevelInfos = ForumsJsonUtilPK.parseArray(httpData, "height_level", GroupQuickSignInfo.class);
        ForumsJsonUtilPK.parseIntArray(httpData, "sign_fail");
        canSign = ForumsJsonUtilPK.getBoolean("can_sign", httpData);
        buildSignItems();

        // totalPage is set to 1 after the parent parsing, overriding whatever that parsing stored.
        totalPage = 1;
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        putParam(params, "getInfo", getInfo);
    }

    @Override
    public void clear() {
        // The three lists are emptied in place, so references returned earlier by getSignItems see
        // the empty list.
        lowLevelInfos.clear();
        highLevelInfos.clear();
        signItems.clear();
    }

    public void setGetInfo(boolean getInfo) {
        this.getInfo = getInfo ? 1 : 0;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/user-forumsSign";
    }
}
