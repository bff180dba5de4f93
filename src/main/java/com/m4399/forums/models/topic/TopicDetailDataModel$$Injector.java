/*
 * Fills a TopicDetailDataModel from a forum topic's JSON. The string overload parses text into a
 * JSONObject and passes it to the object overload, which copies each key into the matching
 * package-private field through FsonParseUtil's typed getters. The nested "post" object is turned
 * into a PostDataModel by Fson.convert2Model. JSON keys do not always match field names: "tagid"
 * fills tagId, "fav" fills isCollected and "num_reply" fills numReply, so a key rename has to be
 * mirrored here.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class TopicDetailDataModel$$Injector<T extends TopicDetailDataModel> implements Injector<T> {
  @Override
  public void parse(T object, java.lang.String json) throws java.lang.Exception {
    // Malformed text makes the JSONObject constructor throw, and the declared Exception passes
    // that failure on to the caller.
    parse(object, new org.json.JSONObject(json));
  }
  
  @Override
  public void parse(T object, org.json.JSONObject jsonObj) throws java.lang.Exception {
    // A null object returns at once and leaves every field of the target as it was; nothing is
    // reset.
    if (jsonObj == null) return;
    object.dateline = FsonParseUtil.getLong("dateline", jsonObj);
    object.tagId = FsonParseUtil.getInt("tagid", jsonObj);
    object.subject = FsonParseUtil.getString("subject", jsonObj);
    object.displayOrder = FsonParseUtil.getInt("display_order", jsonObj);
    object.pid = FsonParseUtil.getInt("pid", jsonObj);
    object.hot = FsonParseUtil.getInt("hot", jsonObj);
    object.tid = FsonParseUtil.getInt("tid", jsonObj);
    object.nick = FsonParseUtil.getString("nick", jsonObj);
    object.uid = FsonParseUtil.getString("uid", jsonObj);
    object.kindName = FsonParseUtil.getString("kind_name", jsonObj);
    object.kindId = FsonParseUtil.getInt("kind_id", jsonObj);
    object.lastAuthorId = FsonParseUtil.getInt("lastauthorid", jsonObj);
    object.seoDescription = FsonParseUtil.getString("seo_description", jsonObj);
    object.stype = FsonParseUtil.getInt("stype", jsonObj);
    object.numReply = FsonParseUtil.getInt("num_reply", jsonObj);
    object.updateTime = FsonParseUtil.getLong("update_time", jsonObj);
    object.tagName = FsonParseUtil.getString("tagname", jsonObj);
    object.isPoll = FsonParseUtil.getBoolean("is_poll", jsonObj);
    object.isVip = FsonParseUtil.getBoolean("is_vip", jsonObj);
    object.click_11 = FsonParseUtil.getInt("click_11", jsonObj);
    object.numView = FsonParseUtil.getInt("num_view", jsonObj);
    object.lastpost = FsonParseUtil.getLong("lastpost", jsonObj);
    // The class is looked up by its fully qualified name at runtime, so moving or renaming
    // PostDataModel without updating this string fails with ClassNotFoundException rather than at
    // compile time.
    object.postDataModel = (PostDataModel)Fson.convert2Model(jsonObj.optJSONObject("post"), Class.forName("com.m4399.forums.models.topic.PostDataModel"));
    object.click_15 = FsonParseUtil.getInt("click_15", jsonObj);
    object.click_14 = FsonParseUtil.getInt("click_14", jsonObj);
    object.click_13 = FsonParseUtil.getInt("click_13", jsonObj);
    // The "fav" key, not a key named after the field, feeds the collected flag.
    object.isCollected = FsonParseUtil.getBoolean("fav", jsonObj);
    object.click_12 = FsonParseUtil.getInt("click_12", jsonObj);
    object.privatize = FsonParseUtil.getInt("privatize", jsonObj);
    object.status = FsonParseUtil.getInt("status", jsonObj);
    object.isDelPro = FsonParseUtil.getBoolean("isDelPro", jsonObj);
  }
}
