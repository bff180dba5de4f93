/*
 * Checks a topic's page, which is shown in a web view and fed through a script bridge, against the
 * test server's stored posts. openTopic seeds a group with one topic and one reply from bob and
 * opens the topic from alice's home list. Tests call the bridge as the page's script would, then
 * wait for the app to call back into the page, using TopicSteps.called. Each check then compares
 * both the callback's JSON and the forum data.
 */
package com.m4399.forums.controllers.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/** A topic's page, opened from the home topics tab: its posts, replying, commenting, collecting, deleting. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class TopicDetailActivityTest {

    private final ForumData forum = TestForumsApplication.server().state().forum();
    /**
     * Set by openTopic, so tests can compare against the seeded topic and bob's reply.
     */
    private ForumData.Topic topic;
    private ForumData.Post reply;

    /** alice's group holds a topic by {@code author} with one reply by bob; alice opens it from home. */
    private TopicDetailActivity openTopic(String author) throws Exception {
        ServerState.User alice = LoginSteps.user("alice", TopicSteps.PASSWORD);
        ServerState.User bob = LoginSteps.user("bob", TopicSteps.PASSWORD);
        ForumData.Group group = forum.addGroup("登山");
        forum.join(alice, group);
        // Only the author name "alice" makes alice the topic's author; any other value makes bob
        // the author.
        topic = forum.addTopic(group, "alice".equals(author) ? alice : bob, "周末去爬山", "<p>山顶见</p>");
        reply = forum.addReply(topic, bob, "带上水");
        MainActivity main = LoginSteps.homeLoggedIn("alice", TopicSteps.PASSWORD);
        return TopicSteps.open(main, TopicSteps.list(TopicSteps.topicTab(main).getView()), "周末去爬山");
    }

    /** Asks for the first floors as the page does; the replies the bridge hands to the page. */
    private static JSONArray firstFloors(TopicDetailActivity page) throws Exception {
        // Asks for page 1 of floors, and TopicSteps.bridge has tied getPost to the page function
        // onPosts, whose argument the next line captures.
        TopicSteps.bridge(page).getPost(1);
        JSONObject result = TopicSteps.called(page, "onPosts");
        assertEquals(100, result.getInt("code"));
        // postList holds replies only: with just bob's reply seeded it has length 1, so the
        // topic's first post is not a floor.
        return result.getJSONObject("result").getJSONArray("postList");
    }

    private static void send(TopicDetailActivity page, String text) {
        EditText edit = (EditText) page.findViewById(R.id.m4399_view_rich_edit_edt);
        // Appends rather than replaces, so send(page, "") sends whatever was typed before the
        // call.
        edit.append(text);
        page.findViewById(R.id.m4399_view_rich_edit_send_btn).performClick();
    }

    @Test
    public void pageShowsTheTopicAndItsReplies() throws Exception {
        TopicDetailActivity page = openTopic("bob");
        String url = TopicSteps.pageUrl(page);
        assertTrue(url, url.contains("/mobile/app-thread?") && url.contains("tid=" + topic.tid));
        String html = TopicSteps.fetch(url);
        assertTrue(html, html.contains("<h1>周末去爬山</h1>") && html.contains("<p>山顶见</p>") && html.contains("带上水"));
        assertEquals("登山", page.getTitle().toString());
        JSONArray floors = firstFloors(page);
        assertEquals(1, floors.length());
        assertEquals("带上水", floors.getJSONObject(0).getString("message"));
    }

    @Test
    public void replyIsStoredAndReturnedNext() throws Exception {
        TopicDetailActivity page = openTopic("bob");
        String url = TopicSteps.pageUrl(page);
        MyAndroidJSInterfaceTopic bridge = TopicSteps.bridge(page);
        bridge.replyPost();
        // An empty reply is refused with a toast, and nothing is sent.
        send(page, "");
        assertEquals("回复内容不能为空", ScreenSteps.toast());
        // begun as a comment on a floor and sent as a reply after all: the comment's tips go, the text stays
        bridge.commentPost(String.valueOf(reply.pid), "bob");
        ((EditText) page.findViewById(R.id.m4399_view_rich_edit_edt)).append("我也去");
        // Switching back to a reply after starting a comment still sends the text already typed,
        // as 我也去 shows below.
        bridge.replyPost();
        send(page, "");
        assertEquals(100, TopicSteps.called(page, "reload").getInt("code"));
        assertEquals("回复成功", ScreenSteps.toast());
        // The server's post list includes the topic's first post, so subtracting one leaves the
        // replies: bob's and the new one.
        assertEquals(2, forum.posts(topic).size() - 1);
        JSONArray floors = firstFloors(page);
        // New replies come after older ones, so 我也去 sits at index 1, behind bob's.
        assertEquals("我也去", floors.getJSONObject(1).getString("message"));
        assertTrue(TopicSteps.fetch(url).contains("我也去"));
    }

    @Test
    public void commentOnAReplyIsReturnedNext() throws Exception {
        TopicDetailActivity page = openTopic("bob");
        TopicSteps.bridge(page).commentPost(String.valueOf(reply.pid), "bob");
        send(page, "好主意");
        assertEquals(100, TopicSteps.called(page, "reload").getInt("code"));
        assertEquals("好主意", forum.comments(reply).get(0).content);
        // A comment does not make a new floor; it comes back nested in its reply's comments array.
        JSONArray comments = firstFloors(page).getJSONObject(0).getJSONArray("comments");
        assertEquals("好主意", comments.getJSONObject(0).getString("content"));
    }

    @Test
    public void collectAndUncollect() throws Exception {
        TopicDetailActivity page = openTopic("bob");
        ServerState.User alice = LoginSteps.user("alice", TopicSteps.PASSWORD);
        // The favorite action is looked up as a view in the action bar, and its text shows the
        // current state.
        TextView item = (TextView) page.getWindow().getDecorView().findViewById(R.id.m4399_menu_topic_detail_favorite);
        assertEquals("收藏", item.getText().toString());
        item.performClick();
        // Waits for both the stored favorite and the toast, since the request finishes in the
        // background.
        AppStartTest.idleUntil(() -> forum.favorites(alice).size() == 1 && "收藏成功".equals(ScreenSteps.toast()));
        assertEquals(topic.tid, forum.favorites(alice).get(0).tid);
        assertEquals("收藏成功", ScreenSteps.toast());
        // Looked up again after the tap, so the text is read from whatever view the bar shows now.
        item = (TextView) page.getWindow().getDecorView().findViewById(R.id.m4399_menu_topic_detail_favorite);
        assertEquals("取消收藏", item.getText().toString());
        item.performClick();
        AppStartTest.idleUntil(() -> forum.favorites(alice).isEmpty() && "已取消收藏".equals(ScreenSteps.toast()));
        assertTrue(forum.favorites(alice).isEmpty());
        item = (TextView) page.getWindow().getDecorView().findViewById(R.id.m4399_menu_topic_detail_favorite);
        assertEquals("收藏", item.getText().toString());
    }

    @Test
    public void authorDeletesTheTopic() throws Exception {
        TopicDetailActivity page = openTopic("alice");
        shadowOf(page).clickMenuItem(R.id.m4399_menu_topic_detail_delete);
        // Deleting asks for confirmation first, and 确定 confirms it.
        ScreenSteps.choose("确定");
        AppStartTest.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        assertNull(forum.topic(topic.tid));
        assertEquals("删除成功", ScreenSteps.toast());
        // Deleting the topic also removes its replies from the server.
        assertFalse(forum.posts(topic).contains(reply));
    }
}
