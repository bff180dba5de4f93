/*
 * Fills an existing FeedModel from a feed JSON object by assigning each package-private field
 * directly from one JSON key through FsonParseUtil. The String overload only builds a JSONObject
 * and delegates, so both entry points share one mapping. Three keys, feedInfo, orl_feed and
 * subject, hold nested objects that go to Fson.convert2Model with the target class looked up by
 * name, so a nested FeedModel is built by the same kind of mapping. Fields with no key here, such
 * as contentSSB, forwardCommentSSB, recommendUsers, feedTypeIcon, feedTypeName, videoPosition and
 * videoState, keep whatever value the target already had.
 */
package com.m4399.forums.models.feed;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * Generic over subtypes of FeedModel, so the same mapping can fill a subclass instance; it sits in
 * FeedModel's package because the fields it writes have no access modifier.
 */
public class FeedModel$$Injector<T extends FeedModel> implements Injector<T> {

  public void parse(T parent, String jsonString) throws Exception {
    // new JSONObject throws JSONException when the text is not a JSON object, and that leaves
    // through the throws clause before any field is touched.
    parse(parent, new JSONObject(jsonString));
  }

  public void parse(T parent, JSONObject json) throws Exception {
     // A null object returns at once and leaves the target unchanged rather than resetting its
     // fields.
     if (json == null){
         return;
     }
    // optJSONObject gives null when feedInfo is missing or not an object; if Class.forName fails
    // here or at a later lookup, fields assigned before it keep their new values and the rest keep
    // their old ones.
    parent.originalFeedInfo= (FeedModel) Fson.convert2Model(json.optJSONObject("feedInfo"),Class.forName("com.m4399.forums.models.feed.FeedModel"));
    // Keys go to FsonParseUtil exactly as written, dotted ones such as extra.width included. The
    // field name and the key often differ (width feeds singleImageWidth), so a payload change
    // means editing the key string, not the field.
    parent.singleImageWidth=(int)FsonParseUtil.getInt("extra.width",json);
    parent.isRecommend=(boolean)FsonParseUtil.getBoolean("recmmend_feed",json);
    parent.singleImageHeight=(int)FsonParseUtil.getInt("extra.height",json);
    parent.recommendOrder=(int)FsonParseUtil.getInt("order",json);
    parent.tagId=(int)FsonParseUtil.getInt("extra.tagid",json);
    parent.subject=(String)FsonParseUtil.getString("extra.subject",json);
    parent.summaryImages=FsonParseUtil.getStringArray("pics",json);
    parent.type=(int)FsonParseUtil.getInt("type",json);
    parent.content=(String)FsonParseUtil.getString("content",json);
    parent.tid=(int)FsonParseUtil.getInt("extra.tid",json);
    parent.activityDesc=(String)FsonParseUtil.getString("extra.desc",json);
    parent.nick=(String)FsonParseUtil.getString("nick",json);
    parent.uid=(String)FsonParseUtil.getString("uid",json);
    parent.postTime=(long)FsonParseUtil.getLong("post_time",json);
    parent.activityTitle=(String)FsonParseUtil.getString("extra.title",json);
    parent.videoUrl=(String)FsonParseUtil.getString("extra.vedio_url",json);
    parent.bakVideoUrl=(String)FsonParseUtil.getString("extra.vedio_url_bak",json);
    // The unchecked cast relies on parseArray returning a List whose elements are of the class
    // named in the third argument.
    parent.forwardUsers=(java.util.List<com.m4399.forums.models.personal.UserInfoModel>)FsonParseUtil.parseArray(json,"extra.nicks",Class.forName("com.m4399.forums.models.personal.UserInfoModel"));
    parent.replyNum=(int)FsonParseUtil.getInt("extra.num_reply",json);
    parent.timeIntDisplay=(String)FsonParseUtil.getString("timeint_display",json);
    parent.id=(int)FsonParseUtil.getInt("feed_id",json);
    parent.themeModel= (FeedThemeModel) Fson.convert2Model(json.optJSONObject("subject"),Class.forName("com.m4399.forums.models.feed.FeedThemeModel"));
    parent.showMoreRecommend=(boolean)FsonParseUtil.getBoolean("showMoreRecommend",json);
    parent.isVotable=(boolean)FsonParseUtil.getBoolean("extra.is_poll",json);
    // The key click feeds the like counter, while isClick further down feeds the separate clicked
    // flag.
    parent.like=(int)FsonParseUtil.getInt("click",json);
    parent.followStatus=(int)FsonParseUtil.getInt("follow_status",json);
    parent.stype=(int)FsonParseUtil.getInt("extra.stype",json);
    parent.forward=(int)FsonParseUtil.getInt("num_transpond",json);
    // orl_feed is a second nested FeedModel, distinct from feedInfo above; each lands in its own
    // field.
    parent.originalFeed= (FeedModel) Fson.convert2Model(json.optJSONObject("orl_feed"),Class.forName("com.m4399.forums.models.feed.FeedModel"));
    parent.activityPic=(String)FsonParseUtil.getString("extra.pic",json);
    parent.headgear=(String)FsonParseUtil.getString("event.avatarUrl",json);
    parent.verified=(boolean)FsonParseUtil.getBoolean("verified",json);
    parent.avatar=(String)FsonParseUtil.getString("avatar",json);
    parent.tagName=(String)FsonParseUtil.getString("extra.tagname",json);
    parent.videoTitle=(String)FsonParseUtil.getString("extra.vedio_name",json);
    parent.clicked=(boolean)FsonParseUtil.getBoolean("isClick",json);
    parent.commentNum=(int)FsonParseUtil.getInt("num_comment",json);
    parent.activityUrl=(String)FsonParseUtil.getString("extra.url",json);
    parent.bigSummaryImages=FsonParseUtil.getStringArray("pics_big",json);
    parent.likeUses=(java.util.List<com.m4399.forums.models.feed.FeedCommonUserModel>)FsonParseUtil.parseArray(json,"clickUser.list",Class.forName("com.m4399.forums.models.feed.FeedCommonUserModel"));
    parent.comment=(java.util.List<com.m4399.forums.models.feed.FeedCommentModel>)FsonParseUtil.parseArray(json,"comment",Class.forName("com.m4399.forums.models.feed.FeedCommentModel"));
    parent.mark=(String)FsonParseUtil.getString("mark",json);
    parent.cid=(int)FsonParseUtil.getInt("cid",json);
  }
}
