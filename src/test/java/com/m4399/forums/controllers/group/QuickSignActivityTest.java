/*
 * Checks quick sign for a user in two groups whose experience differs. The higher group is signed
 * by the one-tap button, the lower one by its own row button. Then a reopened screen shows that
 * nothing is left to sign that day. Server state is read from the member records, and the screen's
 * header pictures are read as the resource ids their drawables were created from.
 */
package com.m4399.forums.controllers.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** Quick sign from the groups tab: one tap signs the higher groups, the lower ones are signed one by one. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class QuickSignActivityTest {

    /**
     * Only direct ImageView children with a drawable count; the shadow reports the drawable
     * resource each one was loaded from, so success and loading pictures can be told apart.
     */
    private static List<Integer> pictures(ViewGroup view) {
        List<Integer> pictures = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ImageView && ((ImageView) view.getChildAt(i)).getDrawable() != null) {
                pictures.add(shadowOf(((ImageView) view.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        return pictures;
    }

    @Test
    public void oneTapSignsTheHigherGroupsAndShowsTheirDays() throws Exception {
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User user = TestForumsApplication.server().state().addUser("signer", "secret12");
        ForumData.Member high = forum.join(user, forum.addGroup("高级圈"));
        // Experience 120 puts this group among the one-tap groups; the other member keeps the
        // default and must be signed on its own, which is why the tip counts one group.
        high.exper = 120;
        ForumData.Member low = forum.join(user, forum.addGroup("新手圈"));
        MainActivity main = GroupSteps.homeLoggedIn("signer", "secret12");

        main.findViewById(R.id.m4399_fragment_main_group_my_group_quick_sign).performClick();
        QuickSignActivity screen = ScreenSteps.open(main, QuickSignActivity.class);
        TextView button = (TextView) screen.findViewById(R.id.m4399_activity_quick_sign_btn);
        // The button turns enabled once the list is loaded, so its text and the tip are read only
        // after that.
        AppStartTest.idleUntil(button::isEnabled);
        assertEquals("一键签到", button.getText().toString());
        assertEquals("1个圈子可一键签到", ((TextView) screen.findViewById(R.id.m4399_activity_quick_sign_tips_tv)).getText().toString());

        button.performClick();
        // Both conditions are needed: the server records the day before the screen updates the
        // button text.
        AppStartTest.idleUntil(() -> high.days == 1 && !button.getText().toString().equals("一键签到"));
        assertEquals("今日已签到", button.getText().toString());
        assertFalse(button.isEnabled());
        // The one-tap sign must leave the lower group unsigned.
        assertEquals(0, low.days);
        // the header's picture is the success one, the loading spinner is gone
        List<Integer> pictures = pictures((ViewGroup) screen.findViewById(R.id.m4399_activity_quick_sign_anim_view));
        assertTrue(pictures.contains(R.drawable.m4399_activity_quick_sign_anim_success));
        assertFalse(pictures.contains(R.drawable.m4399_activity_quick_sign_anim_loading));
        AbsListView list = GroupSteps.list(screen);
        List<List<String>> rows = GroupSteps.rows(list);
        // Row 1 shows the higher group and row 3 the lower one; the list holds five rows in all,
        // counting headers.
        assertTrue(rows.toString(), rows.get(1).contains("连续签到1天"));
        // List.contains compares whole strings, so this finds the exact button label 签到 and not
        // 连续签到1天.
        assertTrue(rows.toString(), rows.get(3).contains("签到"));

        // the lower group is signed by its own button; its row shows the days then
        GroupSteps.row(list, 3).findViewById(R.id.m4399_activity_quick_sign_low_grade_group_item_sign_btn).performClick();
        AppStartTest.idleUntil(() -> low.days == 1 && GroupSteps.rows(list).get(3).contains("连续签到1天"));
        // After signing, the row shows 连续签到1天 and no longer shows a text that is exactly 签到.
        assertFalse(GroupSteps.rows(list).get(3).contains("签到"));

        // opened again that day, nothing is left to sign
        main.findViewById(R.id.m4399_fragment_main_group_my_group_quick_sign).performClick();
        QuickSignActivity again = ScreenSteps.open(main, QuickSignActivity.class);
        TextView againButton = (TextView) again.findViewById(R.id.m4399_activity_quick_sign_btn);
        // Five rows means the reopened screen's list is loaded, so the button state read next is
        // the loaded one.
        AppStartTest.idleUntil(() -> GroupSteps.rows(GroupSteps.list(again)).size() == 5);
        assertEquals("今日已签到", againButton.getText().toString());
        assertFalse(againButton.isEnabled());
        assertTrue(GroupSteps.rows(GroupSteps.list(again)).get(1).contains("连续签到1天"));
    }
}
