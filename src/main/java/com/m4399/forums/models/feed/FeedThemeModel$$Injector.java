/*
 * Fills a FeedThemeModel from a theme JSON object by mapping keys onto its package-private fields.
 * The String overload parses the text and delegates, and a null object leaves the target
 * untouched.
 */
package com.m4399.forums.models.feed;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class FeedThemeModel$$Injector<T extends FeedThemeModel> implements Injector<T> {

  public void parse(T parent, String jsonString) throws Exception {
    parse(parent, new JSONObject(jsonString));
  }

  public void parse(T parent, JSONObject json) throws Exception {
     if (json == null){
         return;
     }
    parent.mainFeedPic=(String)FsonParseUtil.getString("image_small",json);
    parent.totalFeedCount=(String)FsonParseUtil.getString("feed_num",json);
    parent.descIcon=(String)FsonParseUtil.getString("describe_image",json);
    parent.typeIcon=(String)FsonParseUtil.getString("mold_icon",json);
    // sid becomes id, the model's only equality key, and status becomes type.
    parent.id=(int)FsonParseUtil.getInt("sid",json);
    parent.pic=(String)FsonParseUtil.getString("image",json);
    parent.title=(String)FsonParseUtil.getString("key_word",json);
    parent.type=(int)FsonParseUtil.getInt("status",json);
    parent.url=(String)FsonParseUtil.getString("url",json);
    parent.desc=(String)FsonParseUtil.getString("describe",json);
  }
}
