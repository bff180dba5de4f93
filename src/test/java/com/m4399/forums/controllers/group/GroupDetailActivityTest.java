/*
 * Checks a group's page opened from the groups tab: a group with an announcement, two kinds, a
 * pinned topic and 22 more topics is seeded, then the user logs in, opens the group and goes
 * through the first page, the next page, a kind filter and one topic. titles picks topic titles
 * out of the list by their 【 prefix and skips header rows, and every wait in the test is on that
 * count.
 */
package com.m4399.forums.controllers.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** A group's page from the groups tab: its header and pinned topic, its topics page by page and by kind, a topic opened. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class GroupDetailActivityTest {

    /** The topic titles the list shows below its header (rows without a title, such as the footer, left out). */
    private static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        List<List<String>> rows = GroupSteps.rows(list);
        // Starts after the ListView's header rows; the cast means the list must be a ListView.
        for (List<String> row : rows.subList(((ListView) list).getHeaderViewsCount(), rows.size())) {
            for (String text : row) {
                // Only texts that begin with 【 are kept, so counts and other row texts drop out.
                if (text.startsWith("【")) {
                    titles.add(text);
                }
            }
        }
        return titles;
    }

    @Test
    public void showsTheGroupItsTopicsByPageAndKindAndOpensOne() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = TestForumsApplication.server().state().addUser("player", "secret12");
        ForumData.Group group = forum.addGroup("魔兽圈");
        group.announcement = "欢迎新人";
        ForumData.Kind guides = forum.addKind(group, "攻略");
        forum.addKind(group, "闲聊");
        forum.join(user, group);
        ForumData.Topic pinned = forum.addTopic(group, user, "版规", "先看版规");
        // The pinned topic shows in the header row and is not counted among the list's titles.
        pinned.top = true;
        List<ForumData.Topic> topics = new ArrayList<>();
        for (int i = 1; i <= 22; i++) {
            topics.add(forum.addTopic(group, user, "帖子" + i, "内容" + i));
            // i % 11 == 0 gives the 攻略 kind to topics 11 and 22 only; all others get kind 0.
            topics.get(i - 1).kindId = i % 11 == 0 ? guides.id : 0;
        }
        MainActivity main = GroupSteps.homeLoggedIn("player", "secret12");
        GridView grid = (GridView) main.findViewById(R.id.m4399_fragment_main_group_my_group_gridview);
        AppStartTest.idleUntil(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(GroupSteps.row(grid, 0), 0, 0);
        GroupDetailActivity detail = ScreenSteps.open(main, GroupDetailActivity.class);
        AbsListView list = GroupSteps.list(detail);
        // The first page holds 20 titles, newest first, so 帖子22 leads.
        AppStartTest.idleUntil(() -> titles(list).size() == 20);
        assertEquals("魔兽圈", detail.getTitle().toString());
        // The header shows the name, one member, 23 topics (22 plus the pinned one), 签到 and the
        // pinned title.
        assertEquals(Arrays.asList("魔兽圈", "成员 1", "帖子 23", "签到", "【版规】"), GroupSteps.rows(list).get(0));
        assertEquals("【帖子22】", titles(list).get(0));

        // the next page brings the rest
        detail.onLastItemVisible();
        AppStartTest.idleUntil(() -> titles(list).size() == 22);
        // After the second page all 22 titles are listed, ending with 帖子1.
        assertEquals("【帖子1】", titles(list).get(21));

        // a kind from the menu
        shadowOf(detail).clickMenuItem(R.id.m4399_menu_group_detail_kind);
        ScreenSteps.choose("攻略");
        AppStartTest.idleUntil(() -> titles(list).size() == 2);
        // The 攻略 filter leaves only topics 22 and 11, newest first.
        assertEquals(Arrays.asList("【帖子22】", "【帖子11】"), titles(list));

        // a topic opened from the list
        int row = ScreenSteps.position(list, "【帖子11】");
        list.performItemClick(GroupSteps.row(list, row), row, row);
        ScreenSteps.open(detail, TopicDetailActivity.class);
        // topics.get(10) is 帖子11; opening it is expected to raise its view count to exactly 1.
        AppStartTest.idleUntil(() -> topics.get(10).views > 0);
        assertEquals(1, topics.get(10).views);
    }
}
