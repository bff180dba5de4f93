package com.m4399.forums.controllers.personal;

import android.content.Context;

import com.m4399.forums.base.adapter.GroupTopicAdapter;
import com.m4399.forums.base.controller.ForumsCommonListFragment;
import com.m4399.forums.models.topic.TopicSimpleDataModel;

import java.util.List;

/**
 * 我的帖子列表的适配器：帖子行与小组帖子列表相同，并显示帖子所属的小组名
 */
public class MyTopicAdapter extends GroupTopicAdapter {

    public MyTopicAdapter(ForumsCommonListFragment fragment, Context context, List<TopicSimpleDataModel> topics) {
        super(fragment, topics);
        setShowTagName(true);
    }
}
