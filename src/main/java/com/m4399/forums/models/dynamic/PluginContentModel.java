/*
 * Read-only plugin entry holding an id, a title and a JSON string; its package-private fields are
 * set by its injector in the same package.
 */
package com.m4399.forums.models.dynamic;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 彩蛋事件里的一个插件：id对应动态apk的id，jsonContent交给插件页面
 */
@FsonModel
public class PluginContentModel {
    String id;
    String title;
    String jsonContent;

    public PluginContentModel() {
    }

    public String getId() {
        return id;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public String getTitle() {
        return title;
    }
}
