/*
 * Checks the @-picker reached from the post page of the feed tab. openPostFeed starts the app,
 * switches to the feed tab, is sent to log in, and then opens PostFeedActivity; pick searches the
 * picker's pages for a nick and taps its row. The main test picks one user from the follows list
 * and one from the friends list, passes the picker's result back to the post page by hand, and
 * checks that both nicks were written into the text. The other test shows that an account without
 * the extra credit gets a warning instead.
 */
package com.m4399.forums.controllers.at;

import static com.m4399.forums.ScreenSteps.forum;
import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.parcelled;
import static com.m4399.forums.ScreenSteps.settle;
import static com.m4399.forums.ScreenSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.feed.PostFeedActivity;
import com.m4399.forums.controllers.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.ServerState;

/** The @-picker, from the feed tab's post page, logged in through the app's login page. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class ForumsAtActivityTest {

    /** The feed tab's post button, the login prompt and page, then the post page. */
    private static PostFeedActivity openPostFeed() throws InterruptedException {
        MainActivity main = AppStartTest.startToHome();
        ((ViewPager) main.findViewById(R.id.m4399_activity_common_paged_pager)).setCurrentItem(2);
        settle();
        // The first tap, made while logged out, leads to the login prompt confirmed with 确定; the
        // second tap, after login, opens the post page.
        main.findViewById(R.id.m4399_view_post_feed_btn).performClick();
        ScreenSteps.choose("确定");
        LoginSteps.login(main, "alice", "secret1");
        main.findViewById(R.id.m4399_view_post_feed_btn).performClick();
        PostFeedActivity post = open(main, PostFeedActivity.class);
        settle();
        return post;
    }

    /** Taps the row that shows the nick in one of the picker's lists. */
    private static boolean pick(View view, String nick) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Robolectric doesn't lay out lists, so populateItems creates the rows before they can
            // be searched.
            shadowOf(list).populateItems();
            View row = AppStartTest.findText(list, nick);
            // findText returns the view that holds the text, which may sit deep inside a row;
            // climbing to the list's direct child gives the row that performItemClick needs, along
            // with its position.
            while (row != null && row.getParent() != list) {
                row = (View) row.getParent();
            }
            return row != null && list.performItemClick(row, list.getPositionForView(row), 0);
        }
        // Any view that isn't a ListView is searched depth-first through its children, and the
        // first list that finds and clicks the nick ends the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pick(((ViewGroup) view).getChildAt(i), nick)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void picksAFollowAndAFriendIntoThePostText() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        ServerState.User carol = LoginSteps.user("carol", "secret3");
        // Credit 200 is set on alice's server record; without it, as the second test shows, the @
        // button only gives a toast.
        ReflectionHelpers.setField(alice, "credit", 200);
        // bob is only followed and carol is only a friend, so each appears in a different tab of
        // the picker.
        forum().follow(alice, bob);
        forum().makeFriends(alice, carol);
        PostFeedActivity post = openPostFeed();
        EditText content = (EditText) post.findViewById(R.id.m4399_activity_post_feed_content_edt);
        content.setText("hello ");

        post.findViewById(R.id.m4399_view_rich_bar_at_btn).performClick();
        // The picker is started for a result; the test checks the target class and then builds the
        // picker itself from a parcelled copy of that intent.
        Intent intent = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ForumsAtActivity.class.getName(), intent.getComponent().getClassName());
        ForumsAtActivity picker = Robolectric.buildActivity(ForumsAtActivity.class, parcelled(intent)).setup().get();
        settle();
        assertEquals("选择提醒的人", picker.getSupportActionBar().getTitle());
        View pager = picker.findViewById(R.id.m4399_activity_common_paged_pager);
        // The first page's list loads asynchronously, so pick is retried until bob's row exists
        // and has been clicked; pager page 1 then holds carol.
        AppStartTest.idleUntil(() -> pick(pager, "bob"));
        ((ViewPager) pager).setCurrentItem(1);
        AppStartTest.idleUntil(() -> pick(pager, "carol"));
        // The done button counts the picked users, which is two after bob and carol.
        assertEquals("完成(2)", ((TextView) picker.findViewById(R.id.m4399_activity_forums_at_done_btn)).getText().toString());
        picker.findViewById(R.id.m4399_activity_forums_at_done_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Nothing delivers the picker's result in this test, so it is handed to onActivityResult
        // directly with request code 106; the post page then adds an @ mention for each picked
        // user.
        post.onActivityResult(106, Activity.RESULT_OK, parcelled(shadowOf(picker).getResultIntent()));
        assertTrue(content.getText().toString(), content.getText().toString().contains("@bob"));
        assertTrue(content.getText().toString().contains("@carol"));
    }

    /** Below level 3 the @ button only warns. */
    @Test
    public void lowLevelUserCannotOpenThePicker() throws Exception {
        LoginSteps.user("alice", "secret1");
        PostFeedActivity post = openPostFeed();
        post.findViewById(R.id.m4399_view_rich_bar_at_btn).performClick();
        // No activity is started at all; the toast is the only effect.
        assertNull(shadowOf(post).getNextStartedActivity());
        assertEquals("等级不够，暂时不能@好友", toast());
    }
}
