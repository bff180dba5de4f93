/*
 * Keeps, for each message group name, the set of notice ids already read, and persists the whole
 * map as one JSON string in shared preferences. init() loads that string into the map; until it
 * runs, every id reads as unread. markRead adds ids and rewrites the stored string. Every path to
 * the map goes through a synchronized method of the single instance.
 */
package com.m4399.forums.msg;

import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 各分组(at、notAt、feed、follow、friend、good)消息的已读记录，按消息nid保存
 */
public class GroupMessageReadManager {

    private static final String KEY_READ_MESSAGES = "group_message_read_ids";

    private static GroupMessageReadManager instance;

    private final HashMap<String, Set<Long>> readIds = new HashMap<>();

    private GroupMessageReadManager() {
    }

    public static GroupMessageReadManager getInstance() {
        synchronized (GroupMessageReadManager.class) {
            if (instance == null) {
                instance = new GroupMessageReadManager();
            }
        }
        return instance;
    }

    /**
     * 读取保存的已读记录
     */
    public synchronized void init() {
        // Clears first, so calling init again replaces the in-memory sets with what is stored
        // rather than merging into them.
        readIds.clear();
        String json = SharedPrefsUtil.getRawString(KEY_READ_MESSAGES);
        if (json.length() == 0) {
            return;
        }
        try {
            JSONObject groups = new JSONObject(json);
            Iterator<String> keys = groups.keys();
            while (keys.hasNext()) {
                String groupType = keys.next();
                JSONArray ids = groups.getJSONArray(groupType);
                // For a stored string {"at":[1,2],"feed":[5]}, the group "at" gets the Longs 1 and
                // 2, and "feed" gets 5.
                Set<Long> set = getReadIds(groupType);
                for (int i = 0; i < ids.length(); i++) {
                    set.add(ids.getLong(i));
                }
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }
    }

    public synchronized boolean isUnread(long nid, String groupType) {
        // A group never seen before gets an empty set here, so every nid in it counts as unread.
        return !getReadIds(groupType).contains(nid);
    }

    public synchronized void markRead(String groupType, NoticeModel[] models) {
        Set<Long> set = getReadIds(groupType);
        for (NoticeModel model : models) {
            set.add(model.getNid());
        }
        // Rewrites all groups on every call, not only the changed one.
        save();
    }

    private Set<Long> getReadIds(String groupType) {
        Set<Long> set = readIds.get(groupType);
        if (set == null) {
            set = new HashSet<>();
            readIds.put(groupType, set);
        }
        return set;
    }

    private void save() {
        JSONObject groups = new JSONObject();
        try {
            for (Map.Entry<String, Set<Long>> entry : readIds.entrySet()) {
                groups.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }
        SharedPrefsUtil.putRawValue(KEY_READ_MESSAGES, groups.toString());
    }
}
