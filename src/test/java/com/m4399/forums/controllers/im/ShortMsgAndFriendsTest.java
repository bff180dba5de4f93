/*
 * Tests the message centre's short messages and friends with two users, alice and bob.
 * openShortMessages logs in through the centre, and the row and longPress helpers reach a list's
 * row by a text it shows. The first test reads a message bob sent before login, opens the chat and
 * sends two messages (a blank one is refused), checks the server's thread and the conversation
 * list, then deletes the conversation. The second sets a remark on a friend and then clears it,
 * checking the server's friend record and the name the list shows each time.
 */
package com.m4399.forums.controllers.im;

import static com.m4399.forums.ScreenSteps.choose;
import static com.m4399.forums.ScreenSteps.forum;
import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.settle;
import static com.m4399.forums.ScreenSteps.shows;
import static com.m4399.forums.ScreenSteps.toast;
import static com.m4399.forums.controllers.msg.MessageListsTest.openCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.msg.MessageCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ServerState;

/** Short messages, chat, the friend list and a friend's remark, from the message centre. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class ShortMsgAndFriendsTest {

    private static ShortMsgActivity openShortMessages() throws InterruptedException {
        MessageCenterActivity centre = openCentre().get();
        centre.findViewById(R.id.m4399_activity_message_center_short_msg_ll).performClick();
        ShortMsgActivity shortMsg = open(centre, ShortMsgActivity.class);
        // Let pending loads finish so the action bar title and the list are set before they are
        // checked.
        settle();
        assertEquals("短消息", shortMsg.getSupportActionBar().getTitle());
        return shortMsg;
    }

    /** The row of a list that shows the text. */
    private static View row(ListView list, String text) {
        // The shadow lays out every item, so texts of rows not yet laid out can be found.
        shadowOf(list).populateItems();
        View view = AppStartTest.findText(list, text);
        // Climb from the text view to the list's direct child, the row itself; the text must be
        // inside the list, or the lookup fails.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void longPress(ListView list, String text) {
        View row = row(list, text);
        // The position is taken from where the row sits in the list, so header rows are counted
        // the way the list counts them.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
    }

    private static void send(ChatActivity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.m4399_activity_chat_input_et)).setText(text);
        chat.findViewById(R.id.m4399_activity_chat_send_btn).performClick();
        settle();
    }

    @Test
    public void chatSendsSeesTheOtherSideAndDeletesTheConversation() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        // The message exists before alice logs in, so the conversation list must show bob, the
        // text and an unread count of 1.
        forum().sendMessage(bob, alice, "hi alice");
        ShortMsgActivity shortMsg = openShortMessages();
        ListView conversations = (ListView) shortMsg.getAbsListView();
        AppStartTest.idleUntil(() -> conversations.getCount() > 0);
        shadowOf(conversations).populateItems();
        assertTrue(shows(shortMsg, "bob") && shows(shortMsg, "hi alice")
                && AppStartTest.findText(shortMsg.getWindow().getDecorView(), "1") != null);

        // With headers, the first conversation sits at the position equal to the header count.
        conversations.performItemClick(row(conversations, "bob"), conversations.getHeaderViewsCount(), 0);
        ChatActivity chat = open(shortMsg, ChatActivity.class);
        settle();
        assertEquals("bob", chat.getSupportActionBar().getTitle());
        ListView bubbles = (ListView) chat.getAbsListView();
        AppStartTest.idleUntil(() -> bubbles.getCount() > 0);
        shadowOf(bubbles).populateItems();
        assertTrue(shows(chat, "hi alice"));
        // A blank message is refused with a toast and never reaches the server: the thread ends
        // with 3 messages, bob's one and alice's two.
        send(chat, "   ");
        assertEquals("请输入消息内容", toast());
        send(chat, "hello bob");
        send(chat, "how are you");
        assertEquals(3, forum().messages(alice, bob).size());
        assertEquals("how are you", forum().messages(alice, bob).get(2).text);
        shadowOf(bubbles).populateItems();
        assertTrue(shows(chat, "hello bob") && shows(chat, "how are you"));
        // The conversation list of the screen below the chat also shows the newest message.
        assertTrue(shows(shortMsg, "how are you"));

        longPress(conversations, "bob");
        choose("删除会话");
        choose("确定");
        settle();
        shadowOf(conversations).populateItems();
        // After the confirmed delete, the conversation row is gone and the empty text shows.
        assertFalse(shows(shortMsg, "bob"));
        assertTrue(shows(shortMsg, "还没有短消息"));
    }

    @Test
    public void friendListSetsAndClearsARemark() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        forum().makeFriends(alice, bob);
        ShortMsgActivity shortMsg = openShortMessages();
        AppStartTest.findText(shortMsg.getWindow().getDecorView(), "我的好友").performClick();
        FriendListActivity friends = open(shortMsg, FriendListActivity.class);
        settle();
        assertEquals("我的好友", friends.getSupportActionBar().getTitle());
        ListView list = (ListView) friends.getAbsListView();
        AppStartTest.idleUntil(() -> list.getCount() > 0);

        // Two passes: the first finds the row by the name bob and sets the remark Bobby; the
        // second finds the row by Bobby and sets an empty remark, after which the row shows the
        // name bob again.
        for (String[] remark : new String[][]{{"bob", "Bobby"}, {"Bobby", ""}}) {
            longPress(list, remark[0]);
            choose("修改备注");
            settle();
            EditRemarkActivity edit = open(friends, EditRemarkActivity.class);
        settle();
            ((EditText) edit.findViewById(R.id.m4399_activity_common_edt)).setText(remark[1]);
            // The send item is in the action bar, so it is looked up from the window's decor view.
            edit.getWindow().getDecorView().findViewById(R.id.m4399_menu_common_edit_send).performClick();
            AppStartTest.idleUntil(edit::isFinishing);
            // The server's friend record must hold exactly the remark just typed, including the
            // empty one.
            assertEquals(remark[1], forum().friends(alice).get(bob.uid()).mark);
            shadowOf(list).populateItems();
            assertTrue(shows(friends, remark[1].isEmpty() ? "bob" : remark[1]));
        }
    }
}
