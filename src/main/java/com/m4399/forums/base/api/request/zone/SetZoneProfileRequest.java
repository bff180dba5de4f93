/*
 * Builds the parameters of one zone profile setting request sent to a fixed path: the type given
 * to the constructor picks which field and item are written, and the value from setValue goes out
 * as val.
 */
package com.m4399.forums.base.api.request.zone;

import java.util.Map;

import org.json.JSONObject;

import com.m4399.forums.base.request.ApiRequest;

public class SetZoneProfileRequest extends ApiRequest
{
	private int type;
	private String item;
	private int value;
	
	public SetZoneProfileRequest(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getItem(){
		return this.item;
	}
	public int getValue(){
		return this.value;
	}
	@Override
	public void fillParams(Map<String, Object> params) {
		// Type 10 writes privacy/index; any other type first writes feed/thread, and type 12 then
		// overwrites both keys with notification and the item from setItem.
		if(type == 10){
			// 好友访问权限
			params.put("field", "privacy");
			params.put("item", "index");
		} else {
			// 信息流设置
			params.put("field", "feed");
			params.put("item", "thread");
		}
		if(type == 12){
			// 消息接收设置
			params.put("field", "notification");
			params.put("item", item);
		}
		// val is sent for every type, and is 0 if setValue was never called.
		params.put("val", value);
	}
	@Override
	public boolean isEmpty() {
		return false;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String getPath() {
		if(type == 10){
		}
		return "/fapi/zone-setProfile";
	}

	@Override
	public void handleData(JSONObject data) {

	}

	@Override
	public void clear() {

	}
	
	public void setItem(String item){
		this.item = item;
	}
}
