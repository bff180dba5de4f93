/*
 * Opens a sub tab's topic list the way a push notification does. UrlSkinActivity is started with a
 * CLASS jump whose URL names the sub tab model, the tab's id and its name, and it goes on to start
 * SubTabActivity. The test then checks the title and that only the topics of the tab's group are
 * listed, newest first.
 */
package com.m4399.forums.controllers.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.activities.UrlSkinActivity;
import com.m4399.forums.controllers.group.GroupSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** A sub tab's topics, opened by a push's CLASS jump that names the tab by its id. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class SubTabActivityTest {

    /**
     * Rows with no topic title view, such as headers, are skipped.
     */
    private static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) GroupSteps.row(list, i).findViewById(R.id.m4399_fragment_digest_adapter_item_topic_title_tv);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void classJumpOpensTheTabsTopics() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = TestForumsApplication.server().state().addUser("reader", "secret12");
        ForumData.Group group = forum.addGroup("攻略圈");
        forum.addTopic(group, user, "第一关攻略", "先跳再打");
        forum.addTopic(group, user, "第二关攻略", "绕到背后");
        // A topic in a group the tab does not cover, so it must not be listed.
        forum.addTopic(forum.addGroup("闲聊圈"), user, "今天吃什么", "不在这个标签");
        // The tab is tied to one group, and its id goes into the jump URL below.
        ForumData.Tab tab = forum.addTab("攻略", group);
        MainActivity main = GroupSteps.homeLoggedIn("reader", "secret12");

        // the push notification's intent (ForumsPushNotificationUtils): jump type 5 is CLASS
        Intent push = new Intent(main, UrlSkinActivity.class)
                .putExtra("intent.extra.readme_ad_skip", 5)
                .putExtra("intent.extra.readme_ad_url", "http://forums/sub_tab/?intent.extra.sub_tab="
                        + "com.m4399.forums.models.main.SubTab&id=" + tab.id + "&name=攻略");
        // setup takes the activity through create, start and resume, which is when it acts on the
        // jump extras.
        UrlSkinActivity skin = Robolectric.buildActivity(UrlSkinActivity.class, push).setup().get();
        SubTabActivity screen = ScreenSteps.open(skin, SubTabActivity.class);
        // The title is the name given in the URL.
        assertEquals("攻略", screen.getTitle().toString());
        AbsListView list = GroupSteps.list(screen);
        AppStartTest.idleUntil(() -> titles(list).size() == 2);
        // Titles are shown in 【】 brackets, the topic added later comes first, and the other
        // group's topic is left out.
        assertEquals(Arrays.asList("【第二关攻略】", "【第一关攻略】"), titles(list));
    }
}
