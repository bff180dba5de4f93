package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * Generated code for model TopicSimpleDataModel,DO NOT EDIT IT.
 */

public class TopicSimpleDataModel$$Injector<T extends TopicSimpleDataModel>  implements Injector<T>{
    public void parse(T model, String jsonContent) throws Exception {
        parse(model, new JSONObject(jsonContent));
    }

    public void parse(T model, JSONObject jsonObject) throws Exception {
        if(jsonObject == null) return;

        model.lastauthorNick = FsonParseUtil.getString("lastauthor_nick",jsonObject);
        model.lastAuthorId = FsonParseUtil.getInt("lastauthorid",jsonObject);
        model.src = FsonParseUtil.getString("src",jsonObject);
        model.tagId = FsonParseUtil.getInt("tagid",jsonObject);
        model.stype = FsonParseUtil.getInt("stype",jsonObject);
        model.subject = FsonParseUtil.getString("subject",jsonObject);
        model.dateLineTime = FsonParseUtil.getLong("dateline",jsonObject);
        model.displayOrder = FsonParseUtil.getInt("display_order",jsonObject);
        model.numReply = FsonParseUtil.getInt("num_reply",jsonObject);
        model.summaryImages = FsonParseUtil.getStringArray("summary.images",jsonObject);
        model.pid = FsonParseUtil.getString("pid",jsonObject);
        model.singleTilePic = FsonParseUtil.getBoolean("summary.c",jsonObject);
        model.tagName = FsonParseUtil.getString("mtag.name",jsonObject);
        model.isPoll = FsonParseUtil.getBoolean("is_poll",jsonObject);
        model.tid = FsonParseUtil.getInt("tid",jsonObject);
        model.lastPostTime = FsonParseUtil.getLong("lastpost",jsonObject);
        model.uid = FsonParseUtil.getString("uid",jsonObject);
        model.userNick = FsonParseUtil.getString("user_nick",jsonObject);
        model.numView = FsonParseUtil.getInt("num_view",jsonObject);
        model.summaryStr = FsonParseUtil.getString("summary.str",jsonObject);
        model.kindId = FsonParseUtil.getInt("kind_id",jsonObject);
        model.mark = FsonParseUtil.getString("mark",jsonObject);

        model.subTabs =(java.util.List<com.m4399.forums.models.main.SubTab>)FsonParseUtil.parseArray(jsonObject,"tabs",Class.forName("com.m4399.forums.models.main.SubTab"));

        model.cid = FsonParseUtil.getInt("cid",jsonObject);
    }
}
