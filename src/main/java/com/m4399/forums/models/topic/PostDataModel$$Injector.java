/*
 * Copies one forum post's JSON fields into a PostDataModel. The String overload parses the text,
 * and the JSONObject overload maps each JSON key to a field with a typed getter from
 * FsonParseUtil. A null object returns early and leaves the target unchanged. Several keys use
 * snake_case or dotted names that differ from the field names, so renaming a field here needs no
 * change to the JSON.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class PostDataModel$$Injector<T extends PostDataModel> implements Injector<T>{
    public PostDataModel$$Injector() {
    }

    public void parse(T target, String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        parse(target, jsonObject);
    }

    public void parse(T target, JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
        // dateline and update_time are read as long, and the matching fields are long too.
        target.dateline = FsonParseUtil.getLong("dateline",jsonObject);
        target.tagid = FsonParseUtil.getInt("tagid",jsonObject);
        // Three fields come from keys with a "role." prefix: role_id, role_icon and role_name.
        // Each key is passed to FsonParseUtil as one string.
        target.roleId = FsonParseUtil.getInt("role.role_id",jsonObject);
        target.gradeMtag = FsonParseUtil.getInt("grade_mtag",jsonObject);
        target.ip = FsonParseUtil.getString("ip",jsonObject);
        target.num = FsonParseUtil.getInt("num",jsonObject);
        target.pid = FsonParseUtil.getInt("pid",jsonObject);
        target.updateTime = FsonParseUtil.getLong("update_time",jsonObject);
        target.message = FsonParseUtil.getString("message",jsonObject);
        target.tid = FsonParseUtil.getInt("tid",jsonObject);
        target.nick = FsonParseUtil.getString("nick",jsonObject);
        // uid is read as a String, while tid and pid are read as int.
        target.uid = FsonParseUtil.getString("uid",jsonObject);
        target.grade = FsonParseUtil.getInt("grade",jsonObject);
        target.roleIcon = FsonParseUtil.getString("role.role_icon",jsonObject);
        target.roleName = FsonParseUtil.getString("role.role_name",jsonObject);
        // The JSON key is "isthread", all in lower case, and it is read as a boolean.
        target.isThread = FsonParseUtil.getBoolean("isthread",jsonObject);
        target.comment = FsonParseUtil.getString("comment",jsonObject);
        target.privatize = FsonParseUtil.getInt("privatize",jsonObject);
        target.status = FsonParseUtil.getInt("status",jsonObject);
    }
}
