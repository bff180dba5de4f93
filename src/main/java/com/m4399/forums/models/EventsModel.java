/*
 * Holds an event's type and raw content string. The fields are package-private so the injector in
 * this package can set them.
 */
package com.m4399.forums.models;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 服务器随接口下发的事件，content为该事件类型的JSON内容
 */
@FsonModel
public class EventsModel {
    String type;
    String content;

    public EventsModel() {
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
