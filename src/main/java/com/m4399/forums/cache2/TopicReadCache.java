/*
 * Keeps an in-memory set of topic ids the current user has read, filled from the topic_read table
 * through UserTopicProvider. loadReadStates pulls the most recent records and loadTopicStates asks
 * about the topics in a list. isRead answers from the set alone, so it returns false until a load
 * has delivered that id. Ids are only ever added.
 */
package com.m4399.forums.cache2;

import com.m4399.forums.account.UserSession;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.userdata.UserTopicProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前用户已读帖子的缓存，数据来自topic_read表
 */
public class TopicReadCache {

    /**
     * 启动时读取的最近已读帖子数
     */
    private static final int RECENT_COUNT = 500;

    private static TopicReadCache instance;

    /**
     * A synchronized set, so adds from the load callback and contains from isRead need no other
     * lock.
     */
    private final Set<Integer> readTopicIds = Collections.synchronizedSet(new HashSet<Integer>());

    private TopicReadCache() {
    }

    public static TopicReadCache getInstance() {
        // Locks on the class so two first calls cannot create two instances.
        synchronized (TopicReadCache.class) {
            if (instance == null) {
                instance = new TopicReadCache();
            }
        }
        return instance;
    }

    /**
     * 读取最近的已读记录
     */
    public void loadReadStates() {
        load(null, RECENT_COUNT);
    }

    /**
     * 读取列表中帖子的已读状态
     */
    public void loadTopicStates(List<TopicSimpleDataModel> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        List<Integer> topicIds = new ArrayList<>(topics.size());
        for (TopicSimpleDataModel topic : topics) {
            topicIds.add(topic.getTid());
        }
        // The limit equals the number of ids asked about; for example, 20 topics give a maxCount
        // of 20.
        load(topicIds, topicIds.size());
    }

    public boolean isRead(int tid) {
        return readTopicIds.contains(tid);
    }

    private void load(List<Integer> topicIds, int maxCount) {
        UserTopicProvider provider = new UserTopicProvider();
        provider.setListener(new SimpleLoadListener() {
            @Override
            public void onLoaded(List<?> collection) {
                // Each result element is cast to an Integer topic id.
                for (Object topicId : collection) {
                    readTopicIds.add((Integer) topicId);
                }
            }
        });
        provider.loadByUserAndTopics(getUserId(), topicIds, maxCount);
    }

    private int getUserId() {
        UserSession session = LoginManager.getInstance().getSession();
        // Returns 0 when no one is logged in or the uid isn't numeric; for example, uid "123"
        // gives 123 and "abc" gives 0.
        if (!session.isLogin2()) {
            return 0;
        }
        try {
            return Integer.parseInt(session.getCurrentUser().getUid());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
