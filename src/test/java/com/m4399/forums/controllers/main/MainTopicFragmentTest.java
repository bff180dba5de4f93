/*
 * Checks the topics tab: logged out it shows a login button; after login it lists topics only from
 * the user's groups, 20 a page, newest first. It then loads the next page through the last-item
 * callback and goes back to the first page on refresh. Rows are matched by the text they show.
 */
package com.m4399.forums.controllers.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.AbsListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.topic.TopicSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** The home screen's topics tab: a login prompt when logged out, the topics of the user's groups when logged in. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class MainTopicFragmentTest {

    @Test
    public void listsTheTopicsOfTheUsersGroupsPagesAndRefreshes() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User alice = LoginSteps.user("alice", TopicSteps.PASSWORD);
        ForumData.Group joined = forum.addGroup("登山");
        forum.join(alice, joined);
        // A topic in a group alice has not joined, which must never be listed.
        forum.addTopic(forum.addGroup("钓鱼"), alice, "别的圈子的帖子", "不在列表里");
        // Newest first, 20 a page: the first page runs from 第25帖 down to 第6帖, and 第5帖 to 第1帖 come
        // on the second.
        for (int i = 1; i <= 25; i++) {
            forum.addTopic(joined, alice, "第" + i + "帖", "内容" + i);
        }
        MainActivity main = AppStartTest.startToHome();
        MainTopicFragment tab = TopicSteps.topicTab(main);
        View tip = tab.getView().findViewById(R.id.m4399_view_havnt_logined_login_btn);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        LoginSteps.login(main, "alice", TopicSteps.PASSWORD);

        AbsListView list = TopicSteps.list(tab.getView());
        AppStartTest.idleUntil(() -> ScreenSteps.rowShowing(list, "第25帖") != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(ScreenSteps.rowShowing(list, "第6帖"));
        assertNull("20 a page", ScreenSteps.rowShowing(list, "第5帖"));
        assertNull(ScreenSteps.rowShowing(list, "别的圈子的帖子"));

        // Calling the last-item callback directly asks for the second page.
        tab.onLastItemVisible();
        AppStartTest.idleUntil(() -> ScreenSteps.rowShowing(list, "第1帖") != null);
        assertNotNull(ScreenSteps.rowShowing(list, "第5帖"));

        forum.addTopic(joined, alice, "新帖子", "刚发的");
        // After a new topic, the refresh shows 新帖子 and 第25帖 to 第7帖 as the first page, so 第1帖 is
        // gone.
        tab.onRefreshStarted(list);
        AppStartTest.idleUntil(() -> ScreenSteps.rowShowing(list, "新帖子") != null);
        assertNotNull(ScreenSteps.rowShowing(list, "新帖子"));
        assertNull("back to the first page", ScreenSteps.rowShowing(list, "第1帖"));
    }
}
