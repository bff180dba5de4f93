/*
 * Sets the zone background, sent as an image-upload request. It either uploads a local image file
 * or names an existing image. Callers set type and the image path before the request is built, and
 * fillParams picks the form of img from type.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forumslib.http.RequestType;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 设置背景
 */

public class SetBackgroundRequest extends ApiRequest {

    private String path;

    //为 -1 时上传本地图片文件
    private int type;

    public String getImagePath() {
        return path;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("type", type);
        // Only type -1 wraps the path in a File to upload; any other type, including the default
        // 0, sends the path string as is.
        if (type == -1) {
            map.put("img", new File(path));
        } else {
            map.put("img", path);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImagePath(String path) {
        this.path = path;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.UploadImage;
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/zone-setBackground";
    }
}
