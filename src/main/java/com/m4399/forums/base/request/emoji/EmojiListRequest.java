/*
 * Fetches emoji groups with a GET to a fixed path and no extra query parameters, or reads them
 * from a JSON asset file through parseResponse. handleData reads the nested faces object, replaces
 * the group list with the parsed smilies array and gives every group the shared url prefix, so
 * getEmojiGroups returns the list from the most recent parse.
 */
package com.m4399.forums.base.request.emoji;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.emoji.ForumsEmojiGroupDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情列表请求
 */
public class EmojiListRequest extends ApiRequest {

    /**
     * Replaced as a whole by each handleData call rather than appended to; it starts empty so
     * isEmpty and clear work before any parse.
     */
    private List<ForumsEmojiGroupDataModel> emojiGroups = new ArrayList<>();  // 表情组列表
    private String prefixUrl; // 实际图标的前缀路径

    public List<ForumsEmojiGroupDataModel> getEmojiGroups() {
        return emojiGroups;
    }

    @Override
    public String getPath() {
        return "/fapi/emoji-v3";
    }

    @Override
    public void fillParams(Map<String, Object> temp) {

    }

    /**
     * 从assets中加载表情数据
     */
    public void loadFromAssets() throws IOException, JSONException {
        // The asset name is fixed; open throws IOException if the file is absent, and that
        // propagates to the caller along with any JSONException from parsing.
        InputStream inputStream = ForumsApplication.getApplication().getAssets().open("chat-faces-v1.json");
        try {
            String face = FileUtils.getContent(inputStream);
            parseResponse(face);
        } finally {
            // Closing in finally releases the stream even when reading or parsing throws.
            inputStream.close();
        }
    }


    @Override
    public void handleData(JSONObject jsonObject) {
        // Everything below reads from this nested object, not from the top-level reply.
        JSONObject object = JSONUtils.getJSONObject("faces", jsonObject);
        // 获取表情前缀url
        prefixUrl = ForumsJsonUtilPK.getString("url", object);
        // 表情组列表
        emojiGroups = ForumsJsonUtilPK.parseArray(object, "smilies", ForumsEmojiGroupDataModel.class);

        // 为每一个表情组设置前缀url
        for (ForumsEmojiGroupDataModel item : emojiGroups) {
            // Every group gets the same prefix, which the reply holds once at the level of the
            // faces object.
            item.setPrefixUrl(prefixUrl);
        }

        MyLog.verbose("jsonObject:{}", object);
    }

    @Override
    public void clear() {
        // Empties the list that the last parse set, which is the same one getEmojiGroups
        // returned.
        emojiGroups.clear();
    }

    @Override
    public boolean isEmpty() {
        return emojiGroups.isEmpty();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
