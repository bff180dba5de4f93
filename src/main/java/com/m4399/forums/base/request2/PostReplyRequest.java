/*
 * Posts a reply to a thread as an image-upload request. The upload base fills its own parameters
 * first, then the message, pid, tag id and thread id are added. pid defaults to "0". Subject and
 * photo are only held for the caller and are not put into the parameters here. The response is
 * ignored.
 */
package com.m4399.forums.base.request2;

import com.m4399.forums.base.request.UploadRequest;
import com.m4399.forumslib.http.RequestType;

import java.util.Map;

import org.json.JSONObject;

/**
 * 发表回复
 * json
 */
public class PostReplyRequest extends UploadRequest {

    private int tagId;
    private int threadId;

    /**
     * Holds the text sent under the "message" key. Only setMessage2 writes it, and it stays null
     * until then.
     */
    private String message3;
    private String pid = "0";
    private String photo;
    private String subject;

    public PostReplyRequest(int tagId, int tid) {
        this.tagId = tagId;
        this.threadId = tid;
    }

    @Override
    public String getPath() {
        return "/fapi/post-reply";
    }

    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    @Override
    public void handleData(JSONObject response) {


    }

    @Override
    public void fillParams(Map<String, Object> params) {
        super.fillParams(params);
        putParam(params,"message",message3);
        putParam(params,"pid",pid);
        putParam(params,"tagid",tagId);
        putParam(params,"tid",threadId);

    }

    public void setMessage2(String message2) {
        this.message3 = message2;
    }

    public void setSubject(String title) {
        this.subject = title;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.UploadImage;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clear() {

    }

    public void setPhoto(String value) {
        photo = value;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSubject() {
        return subject;
    }
}
