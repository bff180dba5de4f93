/*
 * Covers the join and quit flows of the groups tab for a user who starts in no group. First a
 * batch is joined from the interest page with one group unticked. Then one group is joined from
 * its detail screen while a second copy of that screen stays open, and a click on the stale copy
 * is answered as already joined. Last, the group is quit by a long press on the grid. Each step
 * checks both the server's member maps and the names the grid shows, and waits for the
 * asynchronous reload before asserting.
 */
package com.m4399.forums.controllers.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ForumData;
import server.ServerState;

/** Joining groups from the groups tab (a batch from the interest page, one from its detail, twice) and quitting one. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class JoinQuitGroupTest {

    @Test
    public void joinsABatchAndOneGroupAndQuitsIt() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = TestForumsApplication.server().state().addUser("joiner", "secret12");
        ForumData.Group basketball = forum.addGroup("篮球圈");
        ForumData.Group football = forum.addGroup("足球圈");
        // The user is in none of the three groups, so the tab shows the no-groups tip and the
        // interest link instead of a grid.
        ForumData.Group chess = forum.addGroup("棋牌圈");
        MainActivity main = GroupSteps.homeLoggedIn("joiner", "secret12");
        GridView grid = (GridView) main.findViewById(R.id.m4399_fragment_main_group_my_group_gridview);
        View interesting = main.findViewById(R.id.m4399_fragment_main_group_interesting_tv);
        AppStartTest.idleUntil(interesting::isShown);
        assertTrue(main.findViewById(R.id.m4399_fragment_main_group_havent_join_any_group_tv).isShown());

        // a batch: every recommended group is ticked; untick 棋牌圈, join the other two
        interesting.performClick();
        JoinGroupActivity joinPage = ScreenSteps.open(main, JoinGroupActivity.class);
        AbsListView recommendations = GroupSteps.list(joinPage);
        // Wait for at least three rows so every recommended group is bound before one is looked up
        // by its name.
        AppStartTest.idleUntil(() -> GroupSteps.rows(recommendations).size() >= 3);
        int chessRow = ScreenSteps.position(recommendations, "棋牌圈");
        // Clicking the chess row toggles its tick off; the other two stay ticked and are joined by
        // the button.
        recommendations.performItemClick(GroupSteps.row(recommendations, chessRow), chessRow, chessRow);
        joinPage.findViewById(R.id.m4399_activity_join_group_btn).performClick();
        // The join page finishes only after the join is answered, so the server's maps are already
        // updated when the asserts run.
        AppStartTest.idleUntil(joinPage::isFinishing);
        assertTrue(basketball.members.containsKey(user.uid()) && football.members.containsKey(user.uid()));
        assertFalse(chess.members.containsKey(user.uid()));
        // The grid reloads on its own after the batch join; waiting for two cells avoids reading
        // the old empty grid.
        AppStartTest.idleUntil(() -> GroupSteps.gridNames(grid).size() == 2);
        assertEquals(Arrays.asList("篮球圈", "足球圈"), GroupSteps.gridNames(grid));

        // one group from its detail, opened twice from the recommendations; the second join is told it's done
        View groupsTab = (View) main.findViewById(R.id.m4399_fragment_main_group_more_group_fl).getParent();
        ListView recommended = (ListView) ((ForumsListViewWrapper) groupsTab.findViewById(R.id.m4399_common_abslistview_lv)).getAbsListView();
        AppStartTest.idleUntil(() -> GroupSteps.rows(recommended).toString().contains("棋牌圈"));
        // Each recommendation row holds two groups side by side; the left half is clicked.
        View chessCell = GroupSteps.row(recommended, ScreenSteps.position(recommended, "棋牌圈"))
                .findViewById(R.id.m4399_fragment_main_group_reco_group_item_left);
        chessCell.performClick();
        GroupDetailActivity detail = ScreenSteps.open(main, GroupDetailActivity.class);
        // A second click opens a second detail screen for the same group while the first is still
        // open.
        chessCell.performClick();
        GroupDetailActivity stale = ScreenSteps.open(main, GroupDetailActivity.class);
        View join = detail.findViewById(R.id.m4399_activity_group_detail_header_join_group_btn);
        View staleJoin = stale.findViewById(R.id.m4399_activity_group_detail_header_join_group_btn);
        // Both screens must show the join button before either click, because the stale one has to
        // be loaded before the first join happens.
        AppStartTest.idleUntil(() -> join.isShown() && staleJoin.isShown());
        join.performClick();
        AppStartTest.idleUntil(() -> !join.isShown());
        assertTrue(chess.members.containsKey(user.uid()));
        AppStartTest.idleUntil(() -> GroupSteps.gridNames(grid).size() == 3);
        assertEquals(Arrays.asList("篮球圈", "足球圈", "棋牌圈"), GroupSteps.gridNames(grid));
        // The stale screen still offers joining; the server answers that the user is already a
        // member, the button hides and a toast says so.
        staleJoin.performClick();
        AppStartTest.idleUntil(() -> !staleJoin.isShown());
        assertFalse(staleJoin.isShown());
        assertNotNull(AppStartTest.findText(ShadowToast.getLatestToast().getView(), "你已经加入该版块"));

        // quit 棋牌圈 by a long press on the grid
        grid.getOnItemLongClickListener().onItemLongClick(grid, GroupSteps.row(grid, 2), 2, 2);
        ScreenSteps.choose("退出圈子");
        // Quitting needs the menu choice and then the confirmation; without 确定 the user stays a
        // member.
        ScreenSteps.choose("确定");
        AppStartTest.idleUntil(() -> GroupSteps.gridNames(grid).size() == 2);
        assertEquals(Arrays.asList("篮球圈", "足球圈"), GroupSteps.gridNames(grid));
        assertFalse(chess.members.containsKey(user.uid()));
    }
}
