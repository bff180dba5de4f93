package com.m4399.forums.manager.push;

import com.m4399.forums.models.msg.ForumsMsgNumModel;

/**
 * 接收推送来的消息数
 */
public interface PushListener {

    /**
     * @return true表示已处理，优先级更低的监听者不再收到
     */
    boolean onPush(ForumsMsgNumModel data);
}
