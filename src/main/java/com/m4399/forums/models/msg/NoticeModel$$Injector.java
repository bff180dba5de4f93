/*
 * Fills a NoticeModel from a notice JSON object by reading each key through FsonParseUtil and
 * assigning the result straight into the model's package-private fields, so this class has to stay
 * in the model's package. The String overload only turns the text into a JSONObject and hands off
 * to the JSONObject overload, so malformed text surfaces as the exception thrown by that
 * constructor. Several keys differ from the field they feed, and some are dotted keys beginning
 * with "detail" or "extra". The sender's profile is handed to Fson as a separate model, and the
 * selected flag is never read here.
 */
package com.m4399.forums.models.msg;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;
import com.m4399.forums.models.personal.UserInfoModel;

import org.json.JSONObject;

public class NoticeModel$$Injector<T extends NoticeModel> implements Injector<T> {

    @Override
    public void parse(T t, String response) throws Exception {
        parse(t, new JSONObject(response));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object returns before any assignment, so the target keeps whatever values it
        // already held.
        if (json == null) return;
        t.dateline = FsonParseUtil.getLong("dateline", json);
        t.sysType = FsonParseUtil.getInt("sys_type", json);
        t.unread = FsonParseUtil.getInt("unread", json);
        t.subject = FsonParseUtil.getString("subject", json);
        t.feedContent = FsonParseUtil.getString("detail.content", json);
        t.nid = FsonParseUtil.getLong("nid", json);
        t.uidTo = FsonParseUtil.getString("uid_to", json);
        t.pid = FsonParseUtil.getString("extra.pid", json);
        t.skip = FsonParseUtil.getInt("skip", json);
        // optJSONObject yields null when "from_user" is missing or not an object, and that value
        // is passed to convert2Model as it is.
        t.fromInfoModel = (UserInfoModel) Fson.convert2Model(json.optJSONObject("from_user"), UserInfoModel.class);
        t.dialogId = FsonParseUtil.getInt("dialog_id", json);
        // Two different feed ids come from different keys: "extra.feedId" fills feeId here, while
        // "detail.feed_id" fills likefeedId further down.
        t.feeId = FsonParseUtil.getInt("extra.feedId", json);
        t.content = FsonParseUtil.getString("content", json);
        t.tid = FsonParseUtil.getInt("extra.tid", json);
        t.nick = FsonParseUtil.getString("nick", json);
        t.uid = FsonParseUtil.getString("uid", json);
        t.uidFrom = FsonParseUtil.getString("uid_from", json);
        t.feedImg = FsonParseUtil.getString("detail.img", json);
        t.fuid = FsonParseUtil.getInt("fuid", json);
        t.id = FsonParseUtil.getLong("id", json);
        t.tagid = FsonParseUtil.getInt("tagid", json);
        t.verified = FsonParseUtil.getBoolean("verified", json);
        t.noticeType = FsonParseUtil.getInt("notice_type", json);
        t.avatar = FsonParseUtil.getString("avatar", json);
        t.tagName = FsonParseUtil.getString("extra.tagname", json);
        t.follow = FsonParseUtil.getString("follow", json);
        t.url = FsonParseUtil.getString("extra.url", json);
        t.feed = FsonParseUtil.getString("extra.feed", json);
        t.replyTo = FsonParseUtil.getString("extra.replyTo", json);
        t.likefeedId = FsonParseUtil.getInt("detail.feed_id", json);
        t.extraFeedImg = FsonParseUtil.getString("extra.img", json);
        t.cid = FsonParseUtil.getInt("extra.cid", json);
        // The "follow_status" key fills status, separate from the "follow" string read above.
        t.status = FsonParseUtil.getInt("follow_status", json);
    }
}
