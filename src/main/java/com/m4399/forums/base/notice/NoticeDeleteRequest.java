/*
 * Deletes the notices named in ids, optionally narrowed by type, and ignores the response body.
 * isEmpty is always false because nothing is parsed back.
 */
package com.m4399.forums.base.notice;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class NoticeDeleteRequest extends ApiRequest {
    private String ids;
    private String type;


    public NoticeDeleteRequest() {
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        // ids is always sent, even when setIds was never called.
        map.put("ids", ids);
        // A blank type is left out entirely, so only ids reaches the server in that case.
        if (StringUtils.isNotBlank(type)) {
            map.put("type", type);
        }
    }


    public void setIds(String ids) {
        this.ids = ids;
    }


    public void setType(String type) {
        this.type = type;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public String getPath() {
        return "/fapi/notice-del";
    }


    @Override
    public void handleData(JSONObject json) {

    }


    @Override
    public void clear() {
    }
}
