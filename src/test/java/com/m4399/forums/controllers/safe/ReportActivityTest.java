/*
 * Seeds a topic by another user, logs a second user in, finds the topic through the search screen
 * by a word of its title and opens its detail page. From there it opens the report screen, checks
 * that an empty reason is refused with a toast, then sends a reason. It checks the server stored
 * exactly one thread-report record carrying that reason and the topic's tid. loaded reads the
 * detail screen's private request object by reflection, because the report item works only once
 * the topic's details have arrived.
 */
package com.m4399.forums.controllers.safe;

import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.search.SearchActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.ForumData;
import server.ServerState;

/** Reporting a topic from its detail page, found through search. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class ReportActivityTest {

    /**
     * True once the detail screen's postRequest holds the thread details. Both names are private
     * and read by reflection, so renaming either of them breaks this test.
     */
    private static boolean loaded(TopicDetailActivity detail) {
        Object request = ReflectionHelpers.getField(detail, "postRequest");
        return ReflectionHelpers.callInstanceMethod(request, "getThreadDetail") != null;
    }

    @Test
    public void reportsATopicWithItsReason() throws Exception {
        ServerState state = TestForumsApplication.server().state();
        ForumData.Topic topic = state.forum().addTopic(state.forum().addGroup("画室"),
                LoginSteps.user("像素画师", "pw123456"), "像素攻略合集", "从零开始画像素");
        MainActivity main = LoginSteps.homeLoggedIn("reporter", "pw123456");

        shadowOf(main).clickMenuItem(R.id.m4399_menu_main_search);
        SearchActivity search = open(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.m4399_view_actionbar_search_view_edt)).setText("像素");
        search.findViewById(R.id.m4399_view_actionbar_search_view_btn).performClick();
        // Page 0 of registerLocalReceiver() is the topics page, and its list holds the results.
        ListView results = (ListView) search.registerLocalReceiver().get(0).findViewById(R.id.m4399_forums_abslistview_pk_lv);
        AppStartTest.idleUntil(() -> results.getChildCount() > 0);
        // The seeded topic is the only one matching the word, so the first row is it.
        results.performItemClick(results.getChildAt(0), 0, 0);
        TopicDetailActivity detail = open(search, TopicDetailActivity.class);
        // the report item shows once the topic has loaded
        AppStartTest.idleUntil(() -> loaded(detail));
        assertTrue(loaded(detail));

        shadowOf(detail).clickMenuItem(R.id.m4399_menu_topic_detail_report);
        ReportActivity report = open(detail, ReportActivity.class);
        // an empty reason is refused
        shadowOf(report).clickMenuItem(R.id.m4399_menu_common_edit_send);
        assertEquals("请填写举报理由", toast());
        ((EditText) report.findViewById(R.id.m4399_activity_common_edt)).setText("广告刷屏");
        shadowOf(report).clickMenuItem(R.id.m4399_menu_common_edit_send);
        AppStartTest.idleUntil(report::isFinishing);
        List<ForumData.Record> records = state.forum().records("thread-report");
        assertEquals(1, records.size());
        assertEquals("广告刷屏", records.get(0).fields.get("reason"));
        // The server record keeps tid as text, so the number is compared as a string.
        assertEquals(String.valueOf(topic.tid), records.get(0).fields.get("tid"));
    }
}
