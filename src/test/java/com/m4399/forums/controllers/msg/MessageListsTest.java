/*
 * Drives the message centre and its six notice lists under Robolectric, checking what each list
 * shows, what a tapped row starts, and what deleting, accepting or a push changes in the lists and
 * in the server's state. Each test seeds users, topics, feeds, follows and friend requests before
 * openCentre, because a list loads its notices when it opens. openCentre logs in from the home
 * screen and opens the centre. openList taps a centre row and waits until real rows have loaded.
 * tapRow returns the intent a row click started, which feedId, topicId and userId check and
 * unpack. deleteRow goes through edit mode.
 */
package com.m4399.forums.controllers.msg;

import static com.m4399.forums.ScreenSteps.forum;
import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.settle;
import static com.m4399.forums.ScreenSteps.shows;
import static com.m4399.forums.ScreenSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.feed.FeedDetailActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.personal.PersonalHomepageActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;
import com.m4399.forums.manager.push.ForumsPushManager;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.ForumData;
import server.ServerState;

/**
 * The message centre and its six notice lists, from the home screen's 消息 item, logged in through
 * the app's login page, against the stand-in server.
 */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class MessageListsTest {

    /** From the home screen's 消息 item, through the login prompt and page (as alice), to the message centre. */
    public static ActivityController<MessageCenterActivity> openCentre() throws InterruptedException {
        MainActivity main = AppStartTest.startToHome();
        // This first tap comes before any login, so it raises the prompt that choose("确定") accepts
        // and leads to the login page; only the second tap, after LoginSteps.login, starts the
        // centre.
        shadowOf(main).clickMenuItem(R.id.m4399_menu_main_message);
        ScreenSteps.choose("确定");
        LoginSteps.login(main, "alice", "secret1");
        shadowOf(main).clickMenuItem(R.id.m4399_menu_main_message);
        // The controller is returned rather than the activity alone so that
        // centreCountsClearOnceAListIsRead can pause and resume the centre.
        ActivityController<MessageCenterActivity> centre = start(main, MessageCenterActivity.class);
        settle();
        assertEquals("消息", centre.get().getSupportActionBar().getTitle());
        return centre;
    }

    /** Taps a row of the centre and returns the list it opens, with its title checked. */
    private static <T extends MessageBaseActivity> T openList(Activity centre, int row, Class<T> screen, String title)
            throws InterruptedException {
        centre.findViewById(row).performClick();
        // open returns the screen the row tap started, typed as the class the caller expects.
        T list = open(centre, screen);
        settle();
        assertEquals(title, list.getSupportActionBar().getTitle());
        ListView view = (ListView) list.getAbsListView();
        // getCount includes header views, so the wait ends only once at least one notice row
        // exists; for example, with one header and nothing loaded the test is 1 > 1, which is
        // false.
        AppStartTest.idleUntil(() -> view.getCount() > view.getHeaderViewsCount());
        // Rows are laid out here so getChildAt and text lookups in the tests can reach them.
        shadowOf(view).populateItems();
        return list;
    }

    /** Taps the list's row at index (after the headers) and returns what it opens. */
    private static Intent tapRow(MessageBaseActivity list, int index) {
        ListView view = (ListView) list.getAbsListView();
        // List positions count the headers first, so index 0 is position getHeaderViewsCount();
        // the click passes no view and an id of 0.
        view.performItemClick(null, view.getHeaderViewsCount() + index, 0);
        // getNextStartedActivity takes the intent off the queue, so each tap is read on its own;
        // if the tap started nothing it is null and the helpers below fail on it.
        return shadowOf(list).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        // Compares class names, so it passes only when the intent targets exactly that screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static int feedId(Intent intent) {
        assertOpens(intent, FeedDetailActivity.class);
        // Fails first if anything but the feed detail was started, then returns the id of the
        // FeedModel parcelled under "intent.extra.feed_model".
        return intent.<FeedModel>getParcelableExtra("intent.extra.feed_model").getId();
    }

    private static int topicId(Intent intent) {
        assertOpens(intent, TopicDetailActivity.class);
        // The topic is read back as the TopicSimpleDataModel carried under
        // "intent.extra.topic.data", and its tid is returned.
        return intent.<TopicSimpleDataModel>getParcelableExtra("intent.extra.topic.data").getTid();
    }

    private static String userId(Intent intent) {
        assertOpens(intent, PersonalHomepageActivity.class);
        // The user id comes back as a string, which the tests compare with ServerState.User.uid().
        return intent.getStringExtra("intent.extra.others_info_ouid");
    }

    /** In edit mode, ticks the row at the index, taps 删除 and confirms. */
    private static void deleteRow(MessageBaseActivity list, int row) throws InterruptedException {
        list.getWindow().getDecorView().findViewById(R.id.m4399_menu_edit).performClick();
        ListView view = (ListView) list.getAbsListView();
        // Edit mode changes the rows, so they are laid out again before the tick view of a row can
        // be found.
        shadowOf(view).populateItems();
        // The header offset applies here as in tapRow, so row 0 is the first notice, not a header.
        view.getChildAt(view.getHeaderViewsCount() + row).findViewById(R.id.m4399_activity_group_msg_item_delete_iv).performClick();
        list.findViewById(R.id.m4399_activity_message_base_delete_tv).performClick();
        ScreenSteps.choose("确定");
        // After the confirmed delete, settle and the new layout let shows() see the list without
        // the deleted row.
        settle();
        shadowOf(view).populateItems();
    }

    @Test
    public void eachListShowsItsNoticesAndOpensWhatTheyAreAbout() throws Exception {
        // All of this data exists before openCentre, so every list already has its notices at the
        // first load.
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        ForumData.Group group = forum().addGroup("Cats");
        ForumData.Topic mine = forum().addTopic(group, alice, "My cat", "a cat");
        // The topic mention is created before the feed mention, which decides the row order in the
        // @我的 list below.
        ForumData.Topic mention = forum().addTopic(group, bob, "Hello", "hi @alice");
        ForumData.Feed feedMention = forum().addFeed(bob, "look @alice");
        forum().addReply(mine, bob, "nice cat");
        forum().follow(bob, alice);
        ForumData.Feed feed = forum().addFeed(alice, "my day");
        forum().addFeedComment(feed, bob, null, 0, "fine day");
        forum().like(feed, bob, true);
        forum().askFriend(bob, alice);
        MessageCenterActivity centre = openCentre().get();

        // The newest notice comes first: the feed "look @alice" is row 0 and the topic "Hello" is
        // row 1, as the two id checks below expect.
        AtMeMsgActivity atMe = openList(centre, R.id.m4399_activity_message_center_at_me_ll, AtMeMsgActivity.class, "@我的");
        assertTrue(shows(atMe, "look @alice") && shows(atMe, "hi @alice") && shows(atMe, "Hello"));
        // This intent is kept so that it can start a real FeedDetailActivity at the end of the
        // test.
        Intent toFeed = tapRow(atMe, 0);
        assertEquals(feedMention.id, feedId(toFeed));
        assertEquals(mention.tid, topicId(tapRow(atMe, 1)));
        GroupMsgActivity groupList = openList(centre, R.id.m4399_activity_message_center_group_ll, GroupMsgActivity.class, "小组消息");
        assertTrue(shows(groupList, "nice cat") && shows(groupList, "My cat"));
        assertEquals(mine.tid, topicId(tapRow(groupList, 0)));
        FansMsgActivity fans = openList(centre, R.id.m4399_activity_message_center_fans_ll, FansMsgActivity.class, "新粉丝");
        assertTrue(shows(fans, "bob"));
        // Bob's follow gives the only fan notice, and its row opens bob's homepage.
        assertEquals(bob.uid(), userId(tapRow(fans, 0)));
        FeedCommentMsgActivity comments = openList(centre, R.id.m4399_activity_message_center_feed_ll, FeedCommentMsgActivity.class, "评论");
        assertTrue(shows(comments, "fine day") && shows(comments, "my day"));
        // Bob's comment is on alice's own feed, so the row opens that feed rather than a feed of
        // bob's.
        assertEquals(feed.id, feedId(tapRow(comments, 0)));
        LikeMsgActivity likes = openList(centre, R.id.m4399_activity_message_center_like_ll, LikeMsgActivity.class, "赞");
        assertTrue(shows(likes, "赞了你的动态") && shows(likes, "my day"));
        // The like notice points at the same feed as the comment notice.
        assertEquals(feed.id, feedId(tapRow(likes, 0)));
        FriendReqMsgActivity requests = openList(centre, R.id.m4399_activity_message_center_friend_req_ll, FriendReqMsgActivity.class, "好友请求");
        assertTrue(shows(requests, "bob") && shows(requests, "加为好友"));
        // The friend request row opens the asker's homepage, just as the fan row does.
        assertEquals(bob.uid(), userId(tapRow(requests, 0)));

        // the feed that mentions alice opens with its text
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, toFeed).setup().get();
        AppStartTest.idleUntil(() -> shows(detail, "look @alice"));
        assertTrue(shows(detail, "look @alice"));
    }

    @Test
    public void editModeDeletesTheTickedNotices() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        // Two mentions, created in order, so "second @alice" is the newer one and sits in row 0.
        forum().addFeed(bob, "first @alice");
        forum().addFeed(bob, "second @alice");
        MessageCenterActivity centre = openCentre().get();
        AtMeMsgActivity atMe = openList(centre, R.id.m4399_activity_message_center_at_me_ll, AtMeMsgActivity.class, "@我的");

        // Deleting row 0 removes "second @alice" on the server, which leaves one AT notice whose
        // content is "first @alice".
        deleteRow(atMe, 0);
        assertEquals(1, forum().notices(alice, ForumData.AT).size());
        assertEquals("first @alice", forum().notices(alice, ForumData.AT).get(0).content);
        assertTrue(shows(atMe, "first @alice"));
        assertFalse(shows(atMe, "second @alice"));
    }

    @Test
    public void acceptedFriendRequestStaysAcceptedAndRefusedOneGoes() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        ServerState.User carol = LoginSteps.user("carol", "secret3");
        // Carol asks after bob, so her request is row 0 and bob's is row 1.
        forum().askFriend(bob, alice);
        forum().askFriend(carol, alice);
        MessageCenterActivity centre = openCentre().get();
        FriendReqMsgActivity requests = openList(centre, R.id.m4399_activity_message_center_friend_req_ll,
                FriendReqMsgActivity.class, "好友请求");
        ListView view = (ListView) requests.getAbsListView();

        // carol's request is the newest, the first row; bob's is accepted
        view.getChildAt(view.getHeaderViewsCount() + 1).findViewById(R.id.m4399_activity_group_msg_item_follow_ll).performClick();
        // The wait ends only when the server records the friendship, not just when the row
        // changes.
        AppStartTest.idleUntil(() -> forum().friends(alice).containsKey(bob.uid()));
        // A manual refresh reloads the list from the server, so the row now reflects the accepted
        // state.
        requests.onRefreshStarted(null);
        settle();
        shadowOf(view).populateItems();
        View bobRow = view.getChildAt(view.getHeaderViewsCount() + 1);
        assertNotNull(AppStartTest.findText(bobRow, "已添加"));
        // Once accepted, the row drops its click listener, so the request cannot be accepted a
        // second time.
        assertFalse(bobRow.findViewById(R.id.m4399_activity_group_msg_item_follow_ll).hasOnClickListeners());

        // Deleting carol's unaccepted row refuses her: no friendship is made, and only bob's
        // FRIEND notice remains.
        deleteRow(requests, 0);
        assertFalse(forum().friends(alice).containsKey(carol.uid()));
        assertEquals(1, forum().notices(alice, ForumData.FRIEND).size());
        assertFalse(shows(requests, "carol"));
        assertTrue(shows(requests, "bob"));
    }

    @Test
    public void centreCountsClearOnceAListIsRead() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        forum().addFeed(bob, "look @alice");
        forum().addFeed(bob, "again @alice");
        forum().follow(bob, alice);
        ActivityController<MessageCenterActivity> controller = openCentre();
        MessageCenterActivity centre = controller.get();
        TextView atCount = (TextView) centre.findViewById(R.id.m4399_activity_message_center_at_me_num_tv);
        TextView fansCount = (TextView) centre.findViewById(R.id.m4399_activity_message_center_fans_num_tv);
        // The counters appear only after the centre has loaded the unread counts, hence the wait
        // before reading them.
        AppStartTest.idleUntil(() -> atCount.isShown() && fansCount.isShown());
        assertTrue(atCount.isShown() && fansCount.isShown());
        // Two mentions give "2" and one follow gives "1".
        assertEquals("2", atCount.getText().toString());
        assertEquals("1", fansCount.getText().toString());

        openList(centre, R.id.m4399_activity_message_center_at_me_ll, AtMeMsgActivity.class, "@我的");
        // Pausing and resuming makes the centre read its counts again; only the @我的 list was
        // opened, so its counter hides and the fans counter stays.
        controller.pause().resume();
        AppStartTest.idleUntil(() -> !atCount.isShown());
        assertFalse(atCount.isShown());
        assertTrue(fansCount.isShown());
    }

    /** A request from someone alice follows, but not yet accepted, still offers 加为好友. */
    @Test
    public void followingTheAskerIsNotAcceptingTheRequest() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        // Alice following bob does not make them friends, so bob's request is still open.
        forum().follow(alice, bob);
        forum().askFriend(bob, alice);
        MessageCenterActivity centre = openCentre().get();
        FriendReqMsgActivity requests = openList(centre, R.id.m4399_activity_message_center_friend_req_ll,
                FriendReqMsgActivity.class, "好友请求");
        assertTrue(shows(requests, "加为好友"));
        // No row on the screen shows the accepted label.
        assertNull(AppStartTest.findText(requests.getWindow().getDecorView(), "已添加"));
    }

    /** A push older than the list's last load is dropped; a newer one offers the new notices, loaded on top. */
    @Test
    public void pushedCountOffersTheNewNoticesOnTop() throws Exception {
        LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        // Only the first mention exists at load time; the second is added after the list has
        // opened.
        forum().addFeed(bob, "first @alice");
        MessageCenterActivity centre = openCentre().get();
        AtMeMsgActivity atMe = openList(centre, R.id.m4399_activity_message_center_at_me_ll, AtMeMsgActivity.class, "@我的");
        View tip = atMe.findViewById(R.id.m4399_activity_message_base_new_tip_tv);
        forum().addFeed(bob, "second @alice");
        // The time is in whole seconds, the unit the push's "time" field is built with here.
        long now = System.currentTimeMillis() / 1000;

        // A time 60 seconds before now is older than the list's last load, so this push shows no
        // tip.
        ForumsPushManager.getInstance().onPushMessage("{\"at\":1,\"time\":" + (now - 60) + "}");
        assertFalse(tip.isShown());
        // A time one second ahead is newer than the last load, so the tip appears with a count of
        // 1.
        ForumsPushManager.getInstance().onPushMessage("{\"at\":1,\"time\":" + (now + 1) + "}");
        assertTrue(tip.isShown() && shows(atMe, "有1条新消息，点击查看"));
        // Tapping the tip loads the new notices and hides the tip.
        tip.performClick();
        AppStartTest.idleUntil(() -> !tip.isShown());
        ListView list = (ListView) atMe.getAbsListView();
        shadowOf(list).populateItems();
        // The new mention is the first row after the headers, and the older one stays in the list.
        assertNotNull(AppStartTest.findText(list.getChildAt(list.getHeaderViewsCount()), "second @alice"));
        assertTrue(shows(atMe, "first @alice"));
    }
}
