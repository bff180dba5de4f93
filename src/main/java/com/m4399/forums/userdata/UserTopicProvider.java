/*
 * Reads and writes per-user topic read records through the topic-read content URI, mapping each
 * row to its topic id.
 */
package com.m4399.forums.userdata;

import android.database.Cursor;
import android.net.Uri;

import com.m4399.forums.database.TableRegistry;
import com.m4399.forums.database.tables.TopicReadTable;
import com.m4399.forums.loader.CursorDataLoader;
import com.m4399.forums.utils.CollectionsUtil;

import java.util.List;

/**
 * Description : 用户 topic 数据
 */

public class UserTopicProvider extends CursorDataLoader {

    @Override
    protected Object parseCursor(Cursor cursor) {
        return TopicReadTable.getTopicId(cursor);
    }

    public void loadByUserAndTopics(int userId, List<Integer> topicIds, int maxCount) {
        Uri uri = TableRegistry.topicReadUri;
        projection = null;
        selection = "user_id = ? ";
        selectionArgs = new String[]{Integer.toString(userId)};
        if (topicIds != null && !topicIds.isEmpty()) {
            // Topic ids are inlined into the IN list, not bound: ids 3 and 7 give topic_id in
            // (3,7). An empty or null list keeps the user-only filter.
            selection = "user_id = ? and topic_id in (" + CollectionsUtil.writeToString(topicIds, ",") + ")";
            selectionArgs = new String[]{Integer.toString(userId)};
        }
        // The limit is carried in the sort clause, so only the newest maxCount rows by _id are
        // loaded, and synchronously.
        sortOrder = "_id desc limit " + maxCount;
        async = false;
        load(uri);
    }

    public void loadByUserAndTopic(int userId, int topicId) {
        Uri uri = TableRegistry.topicReadUri;
        projection = null;
        selection = "user_id = ? and topic_id = ?";
        selectionArgs = new String[]{Integer.toString(userId), Integer.toString(topicId)};
        sortOrder = null;
        // Saves a row built from the user and topic ids, with selection set to match exactly that
        // pair.
        save(uri, TopicReadTable.buildValues(userId, topicId));
    }
}
