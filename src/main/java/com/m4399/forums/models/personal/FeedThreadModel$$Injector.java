/*
 * Fills a FeedThreadModel, or a subclass of it, from one JSON feed entry by copying each JSON key
 * into the matching package-private field. The String overload parses the text and passes the
 * resulting object to the JSONObject overload.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class FeedThreadModel$$Injector<T extends FeedThreadModel> implements Injector<T> {

    @Override
    public void parse(T _Model, String _Json) throws Exception {
        parse(_Model, new JSONObject(_Json));
    }

    @Override
    public void parse(T _Model, JSONObject _Json) throws Exception {
        // A null object leaves every field of the model as it was and throws nothing.
        if(_Json == null) return;
        _Model.nick=FsonParseUtil.getString("nick", _Json);
        _Model.commentNum=FsonParseUtil.getInt("num_comment", _Json);
        _Model.uid=FsonParseUtil.getString("uid", _Json);
        _Model.postTime=FsonParseUtil.getLong("post_time", _Json);
        _Model.feedId=FsonParseUtil.getInt("feed_id", _Json);
        // The nested "extra" object becomes the tag model through a second model conversion, and a
        // ClassNotFoundException from the class lookup propagates out of parse.
        _Model.tagModel=(FeedTagModel) Fson.convert2Model(_Json.optJSONObject("extra"), Class.forName("com.m4399.forums.models.personal.FeedTagModel"));
        _Model.timeintDisplay=FsonParseUtil.getString("timeint_display", _Json);
        _Model.avatar=FsonParseUtil.getString("avatar", _Json);
        _Model.type=FsonParseUtil.getInt("type", _Json);
        _Model.pics=FsonParseUtil.getStringArray("pics", _Json);
        // The JSON key "comment" holds the body text, which is stored as content.
        _Model.content=FsonParseUtil.getString("comment", _Json);
    }
}
