/*
 * Loads a group's thread list page by page, filtered by tag, kind and digest flag. The first page
 * also brings the group detail, current kind, login user, pinned topics, card ads and the kind
 * tabs; later pages only add normal topics. After every page, pending ads are spliced into the
 * normal topic list at their flow positions. Ads whose position is still beyond the list wait for
 * later pages. clear resets all of this state so the next first page starts fresh.
 */
package com.m4399.forums.base.request.group;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.R;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.CardAdInfo;
import com.m4399.forums.models.group.GroupDetailInfo;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.models.group.GroupLoginUserInfo;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupThreadListRequest extends PagedRequest {

    private int tagId;
    private boolean digest;
    private int version;
    private int kindId;

    private GroupDetailInfo groupDetail;
    private GroupKindDataModel currentKind;
    private GroupLoginUserInfo loginUserInfo;

    private ArrayList<GroupKindDataModel> kinds = new ArrayList<>();
    private List<TopicSimpleDataModel> topTopics = new ArrayList<>();
    private List<TopicSimpleDataModel> normalTopics = new ArrayList<>();
    /**
     * Holds ads not yet placed; insertAds removes each ad once it is inserted.
     */
    private ArrayList<CardAdInfo> ads = new ArrayList<>();


    public GroupKindDataModel getCurrentKind() {
        return currentKind;
    }

    public GroupDetailInfo getGroupDetail() {
        return groupDetail;
    }

    public ArrayList<GroupKindDataModel> getKinds() {
        return kinds;
    }

    public List<TopicSimpleDataModel> getTopTopics() {
        return topTopics;
    }

    public List<TopicSimpleDataModel> getNormalTopics() {
        return normalTopics;
    }

    /**
     * 将广告添加到帖子列表中
     */
    private void insertAds() {
        // Ads are taken in list order. The loop stops at the first ad whose flow index exceeds the
        // current list size, and leaves it and every later ad for the next page. Example: with 20
        // topics and ads at flow 5 and 30, the first is inserted at index 5 and the second waits.
        if (ads.isEmpty()) {
            return;
        }

        Iterator<CardAdInfo> iterator = ads.iterator();
        while (iterator.hasNext()) {
            CardAdInfo adInfo = iterator.next();
            if (adInfo.getFlow() > normalTopics.size()) {
                break;
            }

            TopicSimpleDataModel model = new TopicSimpleDataModel();
            model.setGroupAdInfo(adInfo);
            // Insertion shifts later topics down by one and grows the list, so the next ad's flow
            // is checked against the new size; a flow equal to the size appends at the end.
            normalTopics.add(adInfo.getFlow(), model);

            // Removing the placed ad keeps it from being inserted again on the next page.
            iterator.remove();
        }
    }

    @Override
    public void handleData(JSONObject httpData) {
        super.handleData(httpData);
        // Header data and kind tabs are parsed only on the first page, so later pages do not
        // append the two default tabs again.
        if (isFirstPage()) {

            JSONObject object = ForumsJsonUtilPK.getJSONObject("mtagInfo", httpData);
            groupDetail = Fson.convert2Model(object, GroupDetailInfo.class);

            object = ForumsJsonUtilPK.getJSONObject("kindInfo", httpData);
            if (object != null) {
                currentKind = Fson.convert2Model(object, GroupKindDataModel.class);
            }

            object = ForumsJsonUtilPK.getJSONObject("loginUser", httpData);
            if (object != null) {
                loginUserInfo = Fson.convert2Model(object, GroupLoginUserInfo.class);
            }
            // If loginUser is absent, the field keeps its earlier value, which is null after
            // clear.
            if (groupDetail != null) {
                groupDetail.setLoginUserInfo(loginUserInfo);
            }

            List<TopicSimpleDataModel> tops = ForumsJsonUtilPK.parseArray(httpData, "threadList.top", TopicSimpleDataModel.class);
            if (tops != null && !tops.isEmpty()) {
                topTopics.addAll(tops);
            }

            List<CardAdInfo> ads = ForumsJsonUtilPK.parseArray(httpData, "ad", CardAdInfo.class);
            if (ads != null && !ads.isEmpty()) {
                this.ads.addAll(ads);
            }

            // Both local tabs use kind id 0 and differ only in the digest flag; server kinds from
            // mtagInfo.kindList follow them.
            GroupKindDataModel all = new GroupKindDataModel();
            all.setKindName(ResourceUtils.getString(R.string.group_all_topic));
            all.setKindId(0);
            kinds.add(all);

            GroupKindDataModel digest = new GroupKindDataModel();
            digest.setKindName(ResourceUtils.getString(R.string.group_digest_topic));
            digest.setKindId(0);
            digest.setDigest(true);
            kinds.add(digest);


            List<GroupKindDataModel> list = ForumsJsonUtilPK.parseArray(httpData, "mtagInfo.kindList", GroupKindDataModel.class);
            CollectionsUtil.addList(kinds, list);
        }


        // Normal topics are appended on every page, so the list holds all pages loaded since the
        // last clear.
        List<TopicSimpleDataModel> normals = ForumsJsonUtilPK.parseArray(httpData, "threadList.normal", TopicSimpleDataModel.class);
        CollectionsUtil.addList(normalTopics, normals);


        // Runs after the append, so ads left waiting by earlier pages can land in the longer list.
        insertAds();

    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        putParam(params, "tagid", tagId);
        putParam(params, "kind_id", kindId);
        putParam(params, "version", version);
        // digest is sent as 1 or 0.
        putParam(params, "digest", digest ? 1 : 0);
    }

    @Override
    public void clear() {
        groupDetail = null;
        loginUserInfo = null;
        currentKind = null;
        kinds.clear();
        topTopics.clear();
        normalTopics.clear();
        ads.clear();
    }

    public void setDigest(boolean digest) {
        this.digest = digest;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    /**
     * Even with no kinds or topics, a group detail with a non-zero tag id makes the result
     * non-empty.
     */
    @Override
    public boolean isEmpty() {
        // 只有两个默认分类（全部、精华）时视为没有分类数据
        return (groupDetail == null || groupDetail.getTagId() == 0 )
                && kinds.size() <= 2 && normalTopics.isEmpty() && topTopics.isEmpty();
    }

    @Override
    public String getPath() {
        return "/fapi/threadList";
    }
}
