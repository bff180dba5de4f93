/*
 * Drives the search screen from the home screen's search menu item. Helpers type a key and press
 * the button, find the page of the selected tab, wait for text on it, and switch tabs by title.
 * The first test covers hot words, found and not-found topics, groups and users, the empty-key
 * toast, and the history kept across a fresh screen until it is cleared. The second turns the
 * user-search switch off in the server's online config and expects two tabs. current indexes the
 * pages from registerLocalReceiver by the pager's current item, so each check reads only the
 * visible tab.
 */
package com.m4399.forums.controllers.search;

import static com.m4399.forums.ScreenSteps.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.ui.views.hotword.HotWordCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** Search from the home screen's search item: hot words, topics, groups and users, the history. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class SearchActivityTest {

    /**
     * The button reads the box, so the text is set before the tap.
     */
    private static void search(SearchActivity page, String key) {
        ((EditText) page.findViewById(R.id.m4399_view_actionbar_search_view_edt)).setText(key);
        page.findViewById(R.id.m4399_view_actionbar_search_view_btn).performClick();
    }

    /** The page of the tab that is selected. */
    private static View current(SearchActivity page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.m4399_activity_common_paged_pager);
        // Page i of registerLocalReceiver() belongs to tab i of the pager.
        return page.registerLocalReceiver().get(pager.getCurrentItem());
    }

    private static void awaitShown(SearchActivity page, String text) throws InterruptedException {
        // current is looked up again on every poll, so the wait follows whichever tab is selected
        // at the time.
        AppStartTest.idleUntil(() -> find(current(page), text) != null);
        assertNotNull("shows " + text, find(current(page), text));
    }

    private static void tab(SearchActivity page, String title) {
        // Tabs are found by their title text inside the indicator.
        find(page.findViewById(R.id.m4399_activity_common_paged_indicator), title).performClick();
    }

    private static SearchActivity openSearch(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.m4399_menu_main_search);
        return ScreenSteps.open(main, SearchActivity.class);
    }

    @Test
    public void searchFromHome() throws Exception {
        ServerState state = TestForumsApplication.server().state();
        ForumData forum = state.forum();
        // Registered as a thread hot word, so it shows on the topics page before any search.
        forum.addHotWord("thread", "像素攻略");
        ServerState.User author = LoginSteps.user("像素画师", "pw123456");
        forum.addGroup("像素乐园");
        forum.addTopic(forum.addGroup("画室"), author, "像素攻略合集", "从零开始画像素");
        LoginSteps.user("路人甲", "pw123456");
        MainActivity main = LoginSteps.homeLoggedIn("searcher", "pw123456");

        SearchActivity page = openSearch(main);
        // the online config keeps user search on: three tabs
        awaitShown(page, "像素攻略");
        assertNotNull(find(page.findViewById(R.id.m4399_activity_common_paged_indicator), "用户"));
        // the topics page: a hot word searches, a word nothing holds finds nothing, an empty one is refused
        View cell = find(current(page), "像素攻略");
        // find returns the text view; climbing parents up to the HotWordCell reaches the view
        // whose click runs the search.
        while (!(cell instanceof HotWordCell)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        awaitShown(page, "像素攻略合集");
        search(page, "无人提过");
        awaitShown(page, "没有找到相关帖子");
        // A key made only of spaces counts as empty and is refused with a toast.
        search(page, "  ");
        assertEquals("请输入搜索关键词", ScreenSteps.toast());
        // the groups and users pages search the word in the box as they open
        search(page, "像素");
        awaitShown(page, "像素攻略合集");
        // Switching tabs searches the word already in the box, with no new tap of the button.
        tab(page, "圈子");
        awaitShown(page, "像素乐园");
        tab(page, "用户");
        // the recommended users give way to the ones found
        AppStartTest.idleUntil(() -> find(current(page), "路人甲") == null);
        assertNull(find(current(page), "路人甲"));
        assertNotNull(find(current(page), "像素画师"));
        // A search on the users tab searches users; back on the groups tab, the same word finds no
        // group.
        search(page, "无人提过");
        awaitShown(page, "没有找到相关用户");
        tab(page, "圈子");
        awaitShown(page, "没有找到相关圈子");

        // the history is kept for the next search, until its button clears it
        page.findViewById(R.id.m4399_view_actionbar_search_view_homeasup).performClick();
        assertTrue(page.isFinishing());
        SearchActivity again = openSearch(main);
        // Tapping the box shows the history on the current page, where the earlier not-found key
        // appears.
        again.findViewById(R.id.m4399_view_actionbar_search_view_edt).performClick();
        awaitShown(again, "无人提过");
        current(again).findViewById(R.id.m4399_activity_search_list_view_foot_view_clear_history_btn).performClick();
        again.findViewById(R.id.m4399_view_actionbar_search_view_edt).performClick();
        assertNull(find(current(again), "无人提过"));
    }

    /** The server's user-search switch at 0 leaves the user tab out; the other two still search. */
    @Test
    public void userSearchSwitchedOffLeavesTwoTabs() throws Exception {
        // 0 turns user search off.
        TestForumsApplication.server().state().setOnlineConfig("no_user_search_switch", 0);
        TestForumsApplication.server().state().forum().addGroup("像素乐园");
        SearchActivity page = openSearch(AppStartTest.startToHome());
        View tabs = page.findViewById(R.id.m4399_activity_common_paged_indicator);
        assertNotNull(find(tabs, "圈子"));
        assertNull(find(tabs, "用户"));
        // Only two pages are built, not three.
        assertEquals(2, page.registerLocalReceiver().size());
        tab(page, "圈子");
        search(page, "像素");
        awaitShown(page, "像素乐园");
    }
}
