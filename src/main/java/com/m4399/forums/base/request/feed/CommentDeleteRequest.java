/*
 * Deletes a feed comment by posting its id with a type and reason to a fixed path; the reply body
 * is ignored, and getComment returns the comment set by setComment. buildUrl returns a string
 * resource id rather than a URL.
 */
package com.m4399.forums.base.request.feed;

import com.m4399.forums.R;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.feed.FeedCommentModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 移动端说说评论：删除评论
 */
public class CommentDeleteRequest extends ApiRequest {

    private FeedCommentModel comment;

    public FeedCommentModel getComment() {
        return comment;
    }

    @Override
    public int buildUrl() {
        return R.string.m4399_common_deleting;
    }

    /**
     * Sent unchanged as the type parameter; no method here changes it.
     */
    private String type = "type"; // 类型
    private String reason;     // 删除理由

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        temp.put("type", type);
        // setComment must be called before parameters are filled, since comment.getId() is read
        // here and a null comment throws.
        temp.put("id", comment.getId());
        temp.put("reason", reason);
    }

    @Override
    public String getPath() {
        return "/fapi/comment-zoneDel";
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false: a delete collects no data that could be empty.
        return false;
    }

    public void setComment(FeedCommentModel comment) {
        this.comment = comment;
    }
}
