package com.m4399.forumslib.models;

import org.json.JSONObject;

/**
 * JSON数据操作接口类
 * 
 */
public interface IJSONModel {
	/**
	 * 解析JSON对象
	 * 
	 * @param jsonObject
	 *            类型为JSONObject的实例
	 */
	public void parse(JSONObject jsonObject);
}
