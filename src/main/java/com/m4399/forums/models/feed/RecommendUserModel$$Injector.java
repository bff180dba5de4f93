/*
 * Fills a RecommendUserModel from a JSON object. The String overload builds the object and
 * delegates, and a null object returns with no field changed.
 */
package com.m4399.forums.models.feed;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class RecommendUserModel$$Injector<T extends RecommendUserModel> implements Injector<T> {

  public void parse(T parent, String jsonString) throws Exception {
    parse(parent, new JSONObject(jsonString));
  }

  public void parse(T parent, JSONObject json) throws Exception {
     if (json == null){
         return;
     }
    parent.nick=(String)FsonParseUtil.getString("nick",json);
    // Reads uid as an int, whereas FeedModel's injector reads its uid as a String.
    parent.uid=(int)FsonParseUtil.getInt("uid",json);
    parent.funs=(String)FsonParseUtil.getString("funs",json);
    parent.level=(String)FsonParseUtil.getString("level",json);
    parent.followStatus=(int)FsonParseUtil.getInt("follow_status",json);
    parent.avatar=(String)FsonParseUtil.getString("avatar",json);
    parent.order=(int)FsonParseUtil.getInt("order",json);
  }
}
