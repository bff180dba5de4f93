/*
 * Drives a topic search inside one group: log in, open the only joined group from the grid, open
 * search from its menu, then type keywords into the action bar's custom search view. Three
 * searches run in order on the same screen: one that matches nothing, one that matches by title or
 * content within this group only, and a blank one that is refused. Results are read from the
 * result view's adapter, and the empty state is found by its text.
 */
package com.m4399.forums.controllers.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.ui.views.search.ForumsSearchContentTopicInGroupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ForumData;
import server.ServerState;

/** Searching topics inside a group, from the group's menu. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class GroupTopicSearchActivityTest {

    /**
     * Each title comes from a freshly bound row of the search adapter, looked up by the title
     * view's id, in adapter order.
     */
    private static List<String> titles(ForumsSearchContentTopicInGroupView results) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getSearchAdapter().getCount(); i++) {
            View row = results.getSearchAdapter().getView(i, null, results);
            titles.add(((TextView) row.findViewById(R.id.m4399_activity_search_topic_item_title_tv)).getText().toString());
        }
        return titles;
    }

    private static boolean emptyShown(View results) {
        View empty = AppStartTest.findText(results, "没有找到相关帖子");
        // isShown also needs every ancestor visible, so an empty-state text inside a hidden parent
        // does not count as shown.
        return empty != null && empty.isShown();
    }

    @Test
    public void searchesTheGroupsTopicsAndRefusesAnEmptyKeyword() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = TestForumsApplication.server().state().addUser("seeker", "secret12");
        ForumData.Group group = forum.addGroup("游戏圈");
        forum.join(user, group);
        // "攻略" is in this topic's title, in the next topic's content, and in neither field of 晒图;
        // this lets the search be checked on both fields.
        forum.addTopic(group, user, "攻略大全", "全部关卡");
        forum.addTopic(group, user, "闲聊", "今天的新手攻略");
        forum.addTopic(group, user, "晒图", "没有关键字");
        // This topic matches the keyword but sits in another group, so it must not appear in the
        // results.
        forum.addTopic(forum.addGroup("别的圈"), user, "别处的攻略", "不在这个圈子");
        MainActivity main = GroupSteps.homeLoggedIn("seeker", "secret12");
        GridView grid = (GridView) main.findViewById(R.id.m4399_fragment_main_group_my_group_gridview);
        // The grid fills in after the tab's load is answered; cell 0 is the user's only group.
        AppStartTest.idleUntil(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        GroupDetailActivity detail = ScreenSteps.open(main, GroupDetailActivity.class);

        // The menu item is clicked through the activity's shadow, without opening an overflow
        // menu.
        shadowOf(detail).clickMenuItem(R.id.m4399_menu_group_detail_search);
        GroupTopicSearchActivity search = ScreenSteps.open(detail, GroupTopicSearchActivity.class);
        View bar = search.getSupportActionBar().getCustomView();
        EditText keyword = (EditText) bar.findViewById(R.id.m4399_view_actionbar_search_view_edt);
        ForumsSearchContentTopicInGroupView results = (ForumsSearchContentTopicInGroupView)
                search.findViewById(R.id.m4399_activity_group_topic_search_content);
        assertNotNull(results);

        keyword.setText("龙与地下城");
        bar.findViewById(R.id.m4399_view_actionbar_search_view_btn).performClick();
        // A keyword no topic holds leaves the adapter empty, so the test waits for the empty text,
        // not for a count.
        AppStartTest.idleUntil(() -> emptyShown(results));
        assertTrue(emptyShown(results));

        keyword.setText("攻略");
        bar.findViewById(R.id.m4399_view_actionbar_search_view_btn).performClick();
        AppStartTest.idleUntil(() -> results.getSearchAdapter().getCount() > 0);
        // Two of the three topics match, and the one added later (闲聊) comes first, so results are
        // expected newest first.
        assertEquals(Arrays.asList("闲聊", "攻略大全"), titles(results));

        keyword.setText("  ");
        // A keyword made only of spaces is refused on the client: the field ends up empty and a
        // toast asks for a keyword.
        bar.findViewById(R.id.m4399_view_actionbar_search_view_btn).performClick();
        // No wait is needed here; the field is already cleared when the click returns.
        assertEquals("", keyword.getText().toString());
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(AppStartTest.findText(toast.getView(), search.getString(R.string.common_please_input_search_key)));
    }
}
