/*
 * Loads a paged comment list for one item, sending type and pid plus an optional cid. The first
 * page also carries the feed itself; each page's comments are added at the tail of the shared
 * items list through CollectionsUtil.addTailAndRemoveOldIfNeed, and the comment notice is
 * overwritten on every page. isEmpty depends only on whether a feed was parsed, not on how many
 * comments arrived.
 */
package com.m4399.forums.base.request.feed;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedCommentModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.framework.utils.JSONUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：获取说说评论列表
 */
public class CommentListRequest extends PagedRequest {

    private String type;  // 说说分类
    private int pid;      // 说说id
    /**
     * Zero means no cid is sent; any other value is added to the parameters.
     */
    private int commentId;  //评论列表cid

    public String getCommentMessage() {
        return commentMessage;
    }

    private String commentMessage; // 评论公告

    public FeedModel getFeed() {
        return feed;
    }

    private FeedModel feed;

    public CommentListRequest(String type, int pid) {
        this.type = type;
        this.pid = pid;
    }

    /**
     * Defaults the type to "feed".
     */
    public CommentListRequest(int pid) {
        this("feed", pid);
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);

        // Later pages leave feed as parsed from page one, so it survives paging.
        if (getPage() == 1) {
            // 仅首页解析说说本身
            feed = Fson.convert2Model(JSONUtils.getJSONObject("feed", jsonObject), FeedModel.class);
        }
        CollectionsUtil.addTailAndRemoveOldIfNeed(items, ForumsJsonUtilPK.parseArray(jsonObject, "list", FeedCommentModel.class));
        commentMessage = JSONUtils.getString("comment_mes", jsonObject);
    }

    @Override
    public void fillExtraParams(Map<String, Object> temp) {
        temp.put("type", type);
        temp.put("pid", pid);

        if (commentId != 0) {
            temp.put("cid", commentId);
        }
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public String getPath() {
        return "/fapi/comment-zoneList";
    }

    @Override
    public boolean isEmpty() {
        // A reply with comments but a null feed counts as empty, while a feed with no comments
        // does not.
        return feed == null;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    public void setCommentMessage(String commentMessage) {
        this.commentMessage = commentMessage;
    }

    public void setFeed(FeedModel feed) {
        this.feed = feed;
    }

}
