package com.m4399.framework.models;

import org.json.JSONObject;

/**
 * 由服务器返回的json数据填充的实体
 */
public abstract class ServerModel extends BaseModel {

    /**
     * 解析服务器返回的json数据
     *
     * @param json 数据对象
     */
    public abstract void parse(JSONObject json);
}
