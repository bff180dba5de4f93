/*
 * Saves an edited thread as an image-upload request. The upload base fills its parameters first,
 * then kind id, message, photo, subject, tag id and thread id are added. No constructor takes ids,
 * so every value comes from a field set beforehand; unset ints go out as 0 and unset strings as
 * null. The response is not parsed.
 */
package com.m4399.forums.base.request2;

import com.m4399.forums.base.request.UploadRequest;
import com.m4399.forumslib.http.RequestType;

import java.util.Map;

import org.json.JSONObject;

/**
 *更新编辑过的贴子
 *json
 */
public class ThreadUpdateRequest extends UploadRequest {

    private int tagId;
    private int threadId;
    private int kindId;
    private String subject;
    private String message2;
    private String photo;
    @Override
    public String getPath() {
        return "/fapi/post-threadUpdate";
    }

    @Override
    public void handleData(JSONObject response) {
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        super.fillParams(params);
        putParam(params, "kind_id", kindId);
        putParam(params, "message", message2);
        putParam(params, "photo", photo);
        putParam(params, "subject", subject);
        putParam(params, "tagid", tagId);
        putParam(params, "tid", threadId);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    /**
     * This text is sent under the "message" key when the parameters are filled.
     */
    public void setMessage2(String value) {
        this.message2 = value;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.UploadImage;
    }
    @Override
    public void clear() {

    }
}
