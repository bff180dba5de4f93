/*
 * Keeps the app's emoji catalogue in memory. loadEmojiData issues one emoji-list request and
 * listens for its results. Every success path, whether from cache, network or the bundled assets
 * fallback, ends in onLoadSuccess, which rebuilds both collections from the request. Callers read
 * the shown groups and the name-to-URL map through the getters, which hand out the live
 * collections.
 */
package com.m4399.forums.emoji;

import com.m4399.forums.base.request.emoji.EmojiListRequest;
import com.m4399.forums.models.emoji.ForumsEmojiDataInfo;
import com.m4399.forums.models.emoji.ForumsEmojiGroupDataModel;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiDataProvider implements OnProviderLoadListener, OnLoadCacheListener {
    private static EmojiDataProvider instance;
    private HashMap<String, String> emojiUrlMap = new HashMap<>();
    private List<ForumsEmojiGroupDataModel> emojiGroups = new ArrayList<>();

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized EmojiDataProvider getInstance() {
        if (instance == null) {
            instance = new EmojiDataProvider();
        }
        return instance;
    }

    public void loadEmojiData() {
        EmojiListRequest apiRequest = new EmojiListRequest();
        NetworkDataProvider dataProvider = new NetworkDataProvider(null, apiRequest);
        dataProvider.setOnProviderListener(this);
        dataProvider.setOnLoadCacheListener(this);
        dataProvider.loadData();
    }

    public List<ForumsEmojiGroupDataModel> getEmojiGroups() {
        return emojiGroups;
    }

    public HashMap<String, String> getEmojiUrlMap() {
        return emojiUrlMap;
    }

    @Override
    public void onLoadStart(ApiRequest request) {

    }

    @Override
    public void onLoading(ApiRequest request, int total, int process) {

    }

    @Override
    public void onLoadCache(ApiRequest request) {
        // Cached data goes through the same rebuild, so a later network success simply replaces
        // it.
        onLoadSuccess(request);
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        // On failure the request loads its bundled asset copy. If that throws, the error is logged
        // and the collections keep whatever they held before.
        try {
            ((EmojiListRequest) request).loadFromAssets();
            onLoadSuccess(request);
        } catch (Exception exCopy) {
            MyLog.e("ForumsEmojiDataProvider", "emoji parseLocalData failed :" + exCopy);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // Both collections are cleared first, so the result reflects only this request.
        emojiUrlMap.clear();
        emojiGroups.clear();
        List<ForumsEmojiGroupDataModel> emojiGroupList = ((EmojiListRequest) request).getEmojiGroups();
        for (ForumsEmojiGroupDataModel groupDataModel : emojiGroupList) {
            // A group may be shown, used for name matching, both or neither; when emoji names
            // repeat across matcher groups, the last one put wins.
            if (groupDataModel.isShow()) {
                emojiGroups.add(groupDataModel);
            }
            if (groupDataModel.isMatcher()) {
                List<ForumsEmojiDataInfo> list = groupDataModel.getEmojis();
                for (ForumsEmojiDataInfo dataInfo : list) {
                    emojiUrlMap.put(dataInfo.getName(), dataInfo.getEmojiUrl());
                }
            }
        }
    }

    @Override
    public void onLoadEnd(ApiRequest request) {

    }
}
