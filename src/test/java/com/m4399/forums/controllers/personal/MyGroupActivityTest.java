/*
 * Checks the group list screen in two modes: the logged-in user's own groups, opened from the
 * personal centre, where edit mode can quit a group, and another user's groups, opened from that
 * user's homepage. Each test seeds memberships with an exp value directly in the forum state
 * before logging in. It then reads each row through GroupSteps.rows as a list of its texts, the
 * group name followed by the exp shown against its cap.
 */
package com.m4399.forums.controllers.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.group.GroupSteps;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.utils.RouterUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** My groups (from the personal centre) and another user's groups (from their homepage), with the exp in each. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class MyGroupActivityTest {

    @Test
    public void myGroupsShowTheExpAndQuitInEditMode() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = TestForumsApplication.server().state().addUser("member", "secret12");
        // join returns the membership, whose exper field is set directly; 30 is shown as "30/50"
        // below.
        forum.join(user, forum.addGroup("摄影圈")).exper = 30;
        ForumData.Group travel = forum.addGroup("旅行圈");
        forum.join(user, travel).exper = 75;
        MainActivity main = GroupSteps.homeLoggedIn("member", "secret12");

        PersonalCenterActivity centre = ScreenSteps.centre(main);
        centre.findViewById(R.id.m4399_activity_personal_center_mygroup).performClick();
        MyGroupActivity screen = ScreenSteps.open(centre, MyGroupActivity.class);
        AbsListView list = GroupSteps.list(screen);
        // Rows load asynchronously, so the test waits until both joined groups are listed.
        AppStartTest.idleUntil(() -> GroupSteps.rows(list).size() >= 2);
        assertEquals(Arrays.asList("摄影圈", "30/50"), GroupSteps.rows(list).get(0));
        assertEquals(Arrays.asList("旅行圈", "75/100"), GroupSteps.rows(list).get(1));

        screen.getWindow().getDecorView().findViewById(R.id.m4399_menu_edit).performClick();
        // Row 1 is 旅行圈, the second group joined; its quit button shows only in edit mode.
        View quit = GroupSteps.row(list, 1).findViewById(R.id.m4399_activity_my_group_item_quit_btn);
        assertTrue(quit.getVisibility() == View.VISIBLE);
        quit.performClick();
        ScreenSteps.choose("确定");
        // The wait ends only when the server has dropped the membership, and 摄影圈 must still be the
        // first row afterwards.
        AppStartTest.idleUntil(() -> !travel.members.containsKey(user.uid()) && GroupSteps.rows(list).size() == 2);
        assertFalse(travel.members.containsKey(user.uid()));
        assertEquals("摄影圈", GroupSteps.rows(list).get(0).get(0));
    }

    @Test
    public void othersGroupsFromTheirHomepageShowTheirExp() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User other = TestForumsApplication.server().state().addUser("fisher", "secret34");
        // The exp of 120 is expected to show as "120/150" on the other user's list.
        forum.join(other, forum.addGroup("钓鱼圈")).exper = 120;
        TestForumsApplication.server().state().addUser("visitor", "secret12");
        MainActivity main = GroupSteps.homeLoggedIn("visitor", "secret12");

        RouterUtil.goToPersonHomepage(main, other.uid());
        PersonalHomepageActivity homepage = ScreenSteps.open(main, PersonalHomepageActivity.class);
        View groups = homepage.findViewById(R.id.m4399_activity_personal_homepage_groups_ll);
        // The homepage shows the group count "1" once it has loaded; tapping before that would be
        // too early.
        AppStartTest.idleUntil(() -> AppStartTest.findText(groups, "1") != null);
        groups.performClick();
        MyGroupActivity screen = ScreenSteps.open(homepage, MyGroupActivity.class);
        AbsListView list = GroupSteps.list(screen);
        // A row can exist before its texts are bound, so the wait also needs the first row to be
        // non-empty.
        AppStartTest.idleUntil(() -> GroupSteps.rows(list).size() >= 1 && !GroupSteps.rows(list).get(0).isEmpty());
        List<String> row = GroupSteps.rows(list).get(0);
        assertEquals(Arrays.asList("钓鱼圈", "120/150"), row);
        // The title is the string for another user's groups, not the one used for the user's own
        // list.
        assertEquals(screen.getString(R.string.others_info_other_group), screen.getTitle().toString());
    }
}
