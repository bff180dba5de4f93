/*
 * Loads a page of a thread's detail. When parsing is enabled, the response becomes the thread
 * model, the logged-in user, group info, share info and a template number. The constructor fixes
 * tag, thread, home flag and category, with a page size of 20; setPid, setOnlyHost and
 * setCategoryId change what the next request asks for. shouldSaveCache returns parseEnabled, so
 * one switch controls both caching and parsing, and isEmpty stays true until a parsed thread
 * arrives. buildUrl and getFullUrl build a GET URL for the mobile thread page from the same
 * identifiers.
 */
package com.m4399.forums.base.request2;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.topic.ShareDateInfo;
import com.m4399.forums.models.topic.TopicDetailDataModel;
import com.m4399.forums.models.topic.TopicGroupInfo;
import com.m4399.forums.models.topic.TopicLoginUserInfo;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forums.utils.UrlUtils;
import com.m4399.forums.utils.settings.SettingsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子详情
 * json
 */
public class ThreadDetailRequest extends PagedRequest {

    /**
     * Base path of the mobile page that getFullUrl adds the query to. It is static, so every
     * instance shares it.
     */
    private static String threadBasePath = "/mobile/app-thread";
    private int tagId;
    private int threadId;
    private int categoryId;//分类
    private String pid = "0";
    private boolean parseEnabled;
    private String referer;
    private int home;
    private TopicGroupInfo groupInfo;
    private int onlyHost;
    private ShareDateInfo shareInfo;
    private TopicDetailDataModel threadDetail;
    private TopicLoginUserInfo loginUser;
    private String pageUrl;
    private int template;
    private boolean showFooter = true;
    public ThreadDetailRequest(int tagId, int tid, int home, int categoryId) {
        this.tagId = tagId;
        this.threadId = tid;
        this.home = home;
        this.categoryId = categoryId;
        setPageSize(20);
    }

    public TopicGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public String getReferer() {
        return referer;
    }

    public TopicLoginUserInfo getLoginUser() {
        return loginUser;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getFullUrl() {
        return buildUrl(threadBasePath);
    }

    public ShareDateInfo getShareInfo() {
        return shareInfo;
    }

    public int getTemplate() {
        return template;
    }

    public TopicDetailDataModel getThreadDetail() {
        return threadDetail;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        // With parseEnabled false, the paged base still handles the response, but no field here is
        // updated, so values from an earlier parse stay.
        if (shouldSaveCache()) {
            threadDetail = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("thread", jsonObject), TopicDetailDataModel.class);
            loginUser = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("loginUser",jsonObject),TopicLoginUserInfo.class);
            groupInfo = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("mtagInfo",jsonObject),TopicGroupInfo.class);
            shareInfo = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("share",jsonObject),ShareDateInfo.class);
            template = ForumsJsonUtilPK.getInt("template",jsonObject);
        }
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        putParam(params,"only_host",onlyHost);
        putParam(params,"pid",pid);
        putParam(params,"tagid",tagId);
        putParam(params,"tid",threadId);
        // The flow setting is read from SettingsUtil each time the parameters are filled, so a
        // settings change applies to the next request.
        putParam(params,"flow",SettingsUtil.getFlow());
        putParam(params,"home",home);
        putParam(params,"cid",categoryId);
    }
    public void setParseEnabled(boolean parseEnabled) {
        this.parseEnabled = parseEnabled;
    }


    /**
     * Builds the query from the current flow, only_host, pid, tagid, tid and cid; unlike
     * fillExtraParams it leaves out home. Example: with tid 5 and the default pid "0", the URL on
     * url2 carries tid=5 and pid=0 among its parameters.
     */
    public String buildUrl(String url2) {
        Map<String, Object> params = new HashMap<>();
        params.put("flow", SettingsUtil.getFlow());
        params.put("only_host", onlyHost);
        params.put("pid", pid);
        params.put("tagid", tagId);
        params.put("tid", threadId);
        params.put("cid",categoryId);
        return UrlUtils.makeGetURL(url2, params, false);
    }

    @Override
    public String getPath() {
        return "/fapi/thread-detail";
    }

    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }

    public void setOnlyHost(int value) {
        this.onlyHost = value;
    }

    public void setReferer(String value) {
        this.referer = value;
    }

    public void setPageUrl(String value) {
        this.pageUrl = value;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isEmpty() {
        return threadDetail == null;
    }

    @Override
    public boolean shouldSaveCache() {
        return parseEnabled;
    }

    public void setShowFooter(boolean value) {
        this.showFooter = value;
    }

    public void setCategoryId(int id) {
        this.categoryId = id;
    }
}
