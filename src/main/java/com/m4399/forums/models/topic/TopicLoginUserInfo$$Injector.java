/*
 * Fills a TopicLoginUserInfo from JSON. The string overload parses the text and passes it to the
 * object overload, which reads each key with FsonParseUtil. The role and the flag keys are plain
 * names. The five edit and delete counts are requested with keys prefixed "adminInfo.", and
 * FsonParseUtil decides how that prefix is resolved.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class TopicLoginUserInfo$$Injector<T extends TopicLoginUserInfo> implements Injector<T> {
  @Override
  public void parse(T object, java.lang.String json) throws java.lang.Exception {
    parse(object, new org.json.JSONObject(json));
  }
  
  @Override
  public void parse(T object, org.json.JSONObject jsonObj) throws java.lang.Exception {
    // A null object leaves the target's fields unchanged.
    if (jsonObj == null) return;
    object.role_name = FsonParseUtil.getString("role_name", jsonObj);
    object.uid = FsonParseUtil.getString("uid", jsonObj);
    object.role_id = FsonParseUtil.getString("role_id", jsonObj);
    object.isEdit = FsonParseUtil.getBoolean("isEdit", jsonObj);
    object.delReply = FsonParseUtil.getInt("adminInfo.delReply", jsonObj);
    object.editReply = FsonParseUtil.getInt("adminInfo.editReply", jsonObj);
    object.delComment = FsonParseUtil.getInt("adminInfo.delComment", jsonObj);
    object.isAdmin = FsonParseUtil.getBoolean("isAdmin", jsonObj);
    object.delThread = FsonParseUtil.getInt("adminInfo.delThread", jsonObj);
    object.isDel = FsonParseUtil.getBoolean("isDel", jsonObj);
    object.editThread = FsonParseUtil.getInt("adminInfo.editThread", jsonObj);
  }
}
