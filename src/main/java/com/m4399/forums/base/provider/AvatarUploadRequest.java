/*
 * Uploads an avatar image file and reads back the URL the server returns under avatar.
 * setAvatarPath turns a non-empty path into a File. fillParams attaches that file only when it
 * exists on disk.
 */
package com.m4399.forums.base.provider;

import android.text.TextUtils;

import com.m4399.forums.base.request.ApiRequest;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUploadRequest extends ApiRequest {
    private String avatarUrl;
    private File avatarFile;


    public String getAvatarUrl() {
        return avatarUrl;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        // A missing or never-set file leaves avatar out of the map instead of failing here.
        if (avatarFile != null && avatarFile.exists()) {
            map.put("avatar", avatarFile);
        }
    }


    @Override
    public String getPath() {
        return "/fapi/avatar-upload";
    }


    public void setAvatarPath(String path) {
        // A null or empty path keeps whatever file was set before.
        if (!TextUtils.isEmpty(path)) {
            avatarFile = new File(path);
        }
    }


    @Override
    public void handleData(JSONObject json) {
        try {
            // If avatar is absent, the exception is printed and avatarUrl keeps its earlier value,
            // null on a new request.
            avatarUrl = json.getString("avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void clear() {

    }
}
