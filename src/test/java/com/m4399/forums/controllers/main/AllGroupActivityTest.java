/*
 * Lists every group from the groups tab's 发现更多圈子 link, page by page, and opens one group. The page
 * shows groups two to a row, and names are picked out of each row's texts by their prefix. The
 * next page is asked for by calling the screen's last-item callback directly, and the chosen group
 * is opened by clicking its half of the row.
 */
package com.m4399.forums.controllers.main;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.group.GroupDetailActivity;
import com.m4399.forums.controllers.group.GroupSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;

/** All groups, from the groups tab's 发现更多圈子: two a row, page by page, a group opened. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class AllGroupActivityTest {

    /**
     * Rows carry more than names, so only texts with the 圈子 prefix every seeded group has are
     * kept, in row order, left before right.
     */
    private static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<>();
        for (List<String> row : GroupSteps.rows(list)) {
            for (String text : row) {
                if (text.startsWith("圈子")) {
                    names.add(text);
                }
            }
        }
        return names;
    }

    @Test
    public void listsEveryGroupPageByPageAndOpensOne() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        List<String> all = new ArrayList<>();
        // Twenty-five groups fill a first page of 20 and a second of 5.
        for (int i = 1; i <= 25; i++) {
            forum.addGroup("圈子" + i);
            all.add("圈子" + i);
        }
        TestForumsApplication.server().state().addUser("browser", "secret12");
        MainActivity main = GroupSteps.homeLoggedIn("browser", "secret12");

        main.findViewById(R.id.m4399_fragment_main_group_more_group_fl).performClick();
        AllGroupActivity screen = ScreenSteps.open(main, AllGroupActivity.class);
        AbsListView list = GroupSteps.list(screen);
        AppStartTest.idleUntil(() -> names(list).size() == 20);
        assertEquals(all.subList(0, 20), names(list));
        // Calling the scroll-end callback directly stands for scrolling to the bottom of the list.
        screen.onLastItemVisible();
        AppStartTest.idleUntil(() -> names(list).size() == 25);
        assertEquals(all, names(list));

        int row = ScreenSteps.position(list, "圈子24");
        // Rows pair groups as (1,2), (3,4) … (23,24), so 圈子24 is the right half of its row.
        GroupSteps.row(list, row).findViewById(R.id.m4399_fragment_main_group_reco_group_item_right).performClick();
        GroupDetailActivity detail = ScreenSteps.open(screen, GroupDetailActivity.class);
        // The title is set when the detail screen's load is answered, so the test waits for it.
        AppStartTest.idleUntil(() -> "圈子24".equals(detail.getTitle().toString()));
        assertEquals("圈子24", detail.getTitle().toString());
    }
}
