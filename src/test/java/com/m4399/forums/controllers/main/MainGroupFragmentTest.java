/*
 * Tests the home screen's groups tab. Logged out, it offers a login tip; once logged in, it shows
 * the user's nine groups as a first page of seven plus a 更多 cell, along with a recommended list.
 * Tapping 更多 loads the rest, and a refresh goes back to the first page. groupsTab finds the tab's
 * fragment so its list and refresh callback can be reached.
 */
package com.m4399.forums.controllers.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.group.GroupSteps;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** The home screen's groups tab: the login it asks for, the user's groups page by page, the recommended groups. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class MainGroupFragmentTest {

    /**
     * Looks through the activity's fragments for the groups tab and fails the test if none is
     * there.
     */
    static MainGroupFragment groupsTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainGroupFragment) {
                return (MainGroupFragment) fragment;
            }
        }
        throw new AssertionError("no groups tab");
    }

    @Test
    public void groupsTabAsksToLogInThenShowsTheUsersGroupsFromTheFirstPage() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = LoginSteps.user("groupfan", "secret12");
        List<String> mine = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            forum.join(user, forum.addGroup("我的圈子" + i));
            mine.add("我的圈子" + i);
        }
        // One group the user is not in, so it can show up among the recommendations.
        forum.addGroup("推荐圈子");
        // The app starts logged out, so the tab shows the login tip first.
        MainActivity main = AppStartTest.startToHome();
        AppStartTest.findText(main.getWindow().getDecorView(), "圈子").performClick();
        View loginTip = main.findViewById(R.id.m4399_fragment_main_group_havent_login_ll);
        assertEquals(View.VISIBLE, loginTip.getVisibility());

        loginTip.findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        LoginSteps.login(main, "groupfan", "secret12");
        GridView grid = (GridView) main.findViewById(R.id.m4399_fragment_main_group_my_group_gridview);
        // Nine groups give a first page of seven names followed by the 更多 cell: eight cells in
        // all.
        List<String> firstPage = new ArrayList<>(mine.subList(0, 7));
        firstPage.add("更多");
        AppStartTest.idleUntil(() -> GroupSteps.gridNames(grid).equals(firstPage));
        assertEquals(firstPage, GroupSteps.gridNames(grid));
        MainGroupFragment tab = groupsTab(main);
        ListView recommended = (ListView) ((ForumsListViewWrapper) tab.getView()
                .findViewById(R.id.m4399_common_abslistview_lv)).getAbsListView();
        assertTrue(ScreenSteps.position(recommended, "推荐圈子") >= 0); // the recommendations below the user's groups

        // 更多 (tapped once the tab's loads are answered) brings the rest; a refresh starts again from the first page
        ScreenSteps.settle();
        // Cell 7, the eighth, is 更多.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        // After 更多, the grid shows all nine names and no 更多 cell.
        AppStartTest.idleUntil(() -> GroupSteps.gridNames(grid).equals(mine));
        assertEquals(mine, GroupSteps.gridNames(grid));
        // A refresh is started directly; a null view is enough for this tab to reload.
        tab.onRefreshStarted(null);
        AppStartTest.idleUntil(() -> GroupSteps.gridNames(grid).equals(firstPage));
        assertEquals(firstPage, GroupSteps.gridNames(grid));
    }
}
