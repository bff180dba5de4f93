/*
 * Drives the homepage screen under Robolectric against the test server. Each test seeds users,
 * groups, topics, follows, visits or backgrounds through the server's forum data, opens the
 * personal centre and taps its header to reach the homepage. It then checks the texts, the intents
 * the entries start and the server state that taps change. The helpers chain together:
 * fansHomepage goes from one homepage through its fans list to another user's, and entries runs
 * entry for every entry, each tapping a view and taking the intent that tap queued. Screens fill
 * from the server asynchronously, so every read of loaded content waits through idleUntil first.
 */
package com.m4399.forums.controllers.personal;

import static com.m4399.forums.ScreenSteps.choose;
import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.shows;
import static com.m4399.forums.ScreenSteps.tapRow;
import static com.m4399.forums.controllers.personal.PersonalCenterTest.inRow;
import static com.m4399.forums.controllers.personal.PersonalCenterTest.openCentre;
import static com.m4399.forums.controllers.personal.PersonalCenterTest.picture;
import static com.m4399.forums.controllers.personal.PersonalCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.personal.center.MedalWallActivity;
import com.m4399.forums.controllers.personal.home.BackgroundImageCropActivity;
import com.m4399.forums.controllers.personal.home.FeedListActivity;
import com.m4399.forums.controllers.personal.home.PersonalHomepagePreviewActivity;
import com.m4399.forums.controllers.personal.home.RecommendBackgroundPicActivity;
import com.m4399.forums.controllers.picture.ChoosePictureActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.ForumData;
import server.ServerState;

/** Homepages, one's own and another user's, and the user lists they open. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class PersonalHomepageTest {

    /** Taps an entry of a homepage and checks the screen it opens is {@code screen}, about {@code uid}. */
    private static void entry(PersonalHomepageActivity home, int id, Class<?> screen, String uid) {
        // performClick fires the listener whatever the view's visibility, so this check is what
        // catches an entry the screen keeps hidden.
        assertTrue(home.findViewById(id).isShown());
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each entry sees only the intent
        // its own tap started. A tap that starts nothing gives null, and the next line then throws
        // a NullPointerException rather than failing an assertion.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // getStringExtra returns null for a missing key, so a null uid asserts that the extra is
        // absent, as on one's own homepage.
        assertEquals(uid, intent.getStringExtra("intent.extra.others_info_ouid"));
    }

    /** Opens the fans list of a homepage and, from it, the homepage of the fan {@code nick}. */
    private static PersonalHomepageActivity fansHomepage(PersonalHomepageActivity home, String nick) throws InterruptedException {
        home.findViewById(R.id.m4399_activity_personal_homepage_funs_ll).performClick();
        FunsListActivity fans = open(home, FunsListActivity.class);
        // The fans list loads from the server, so the row holding the nickname may not exist yet;
        // tapping before it appears would find nothing.
        AppStartTest.idleUntil(() -> AppStartTest.findText(fans.getWindow().getDecorView(), nick) != null);
        tapRow(fans.getWindow().getDecorView(), nick);
        // The screen returned is the fan's homepage, seen by the logged-in user as another user's.
        return open(fans, PersonalHomepageActivity.class);
    }

    /** The entries of a homepage; the lists are about {@code uid} (null: one's own), the medals about {@code medalUid}. */
    private static void entries(PersonalHomepageActivity home, String uid, String medalUid) {
        // Every list (feed, follows, fans, groups, visitors) takes the same uid, but the medal
        // wall takes its own. The first test shows why: one's own homepage sends the lists no uid,
        // yet still sends one's own uid to the medal wall.
        entry(home, R.id.m4399_activity_personal_homepage_feed_ll, FeedListActivity.class, uid);
        entry(home, R.id.m4399_activity_personal_homepage_follow_ll, FollowListActivity.class, uid);
        entry(home, R.id.m4399_activity_personal_homepage_funs_ll, FunsListActivity.class, uid);
        entry(home, R.id.m4399_activity_personal_homepage_groups_ll, MyGroupActivity.class, uid);
        entry(home, R.id.m4399_activity_personal_homepage_foot_rl, VisitorActivity.class, uid);
        entry(home, R.id.m4399_activity_personal_homepage_medal_fl, MedalWallActivity.class, medalUid);
    }

    @Test
    public void ownAndAnotherUsersHomepage() throws Exception {
        // follow(x, y) makes x a fan of y, and follows(x) lists whom x follows. Before the tap
        // below, bob follows alice and carol follows bob, so alice follows no one.
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        ServerState.User carol = LoginSteps.user("carol", "secret3");
        ForumData forum = TestForumsApplication.server().state().forum();
        ForumData.Group group = forum.addGroup("猫咪");
        // Only alice and bob get a group, a topic and a medal; their topic titles are the texts
        // the waits below look for.
        for (ServerState.User user : new ServerState.User[] {alice, bob}) {
            forum.join(user, group);
            forum.addTopic(group, user, user.username() + "的第一帖", "内容");
            forum.addMedal(user, "元老", "", 0, 0);
        }
        forum.follow(bob, alice);
        forum.follow(carol, bob);
        // visit(host, visitor): carol is recorded as a visitor of alice's homepage.
        forum.visit(alice, carol);

        PersonalCenterActivity centre = openCentre("alice");
        // The centre's header picture is the way onto one's own homepage.
        centre.findViewById(R.id.m4399_activity_personal_center_header_imv).performClick();
        PersonalHomepageActivity home = open(centre, PersonalHomepageActivity.class);
        // Wait until her topic shows, so the header counters read below have been filled from the
        // server.
        AppStartTest.idleUntil(() -> shows(home, "alice的第一帖"));
        assertEquals("alice", text(home, R.id.m4399_activity_personal_homepage_nickname_tv));
        // One topic from the loop above, and one fan, because only bob follows alice.
        assertEquals("主题 1", text(home, R.id.m4399_activity_personal_homepage_topic_num_tv));
        assertEquals("1", text(home, R.id.m4399_activity_personal_homepage_funs_num_tv));
        // null because one's own lists carry no uid extra, while the medal wall still gets alice's
        // uid.
        entries(home, null, alice.uid());

        // bob, from alice's fans
        PersonalHomepageActivity other = fansHomepage(home, "bob");
        AppStartTest.idleUntil(() -> shows(other, "bob的第一帖"));
        assertEquals("bob", text(other, R.id.m4399_activity_personal_homepage_nickname_tv));
        // bob follows alice, so his follow count is 1.
        assertEquals("1", text(other, R.id.m4399_activity_personal_homepage_follow_num_tv));
        // Another user's homepage passes that user's uid to every entry, the medal wall included.
        entries(other, bob.uid(), bob.uid());

        // follow, unfollow, ask to be friends
        other.findViewById(R.id.m4399_activity_homepage_follow_ll).performClick();
        // follows(alice) was empty before the tap, so the exact one-item list asserted next shows
        // the tap added bob once and nothing else.
        AppStartTest.idleUntil(() -> forum.follows(alice).contains(bob.uid()));
        assertEquals(Arrays.asList(bob.uid()), forum.follows(alice));
        // The button's label is waited on apart from the server state, because the two change at
        // different moments.
        AppStartTest.idleUntil(() -> text(other, R.id.m4399_activity_homepage_follow).equals("已关注"));
        // While already following, the button asks through a dialog; choose picks its option by
        // label, and that option unfollows.
        other.findViewById(R.id.m4399_activity_homepage_follow_ll).performClick();
        choose("已关注");
        AppStartTest.idleUntil(() -> text(other, R.id.m4399_activity_homepage_follow).equals("关注"));
        assertTrue(forum.follows(alice).isEmpty());

        // The message button opens a menu whose friend option sends bob a friend notice, which is
        // read back from the server.
        other.findViewById(R.id.m4399_activity_homepage_send_message_ll).performClick();
        ScreenSteps.choose("加好友");
        AppStartTest.idleUntil(() -> !forum.notices(bob, ForumData.FRIEND).isEmpty());
        // bob had no friend notices before, so the first one is the one this tap sent.
        assertEquals(alice.uid(), forum.notices(bob, ForumData.FRIEND).get(0).fromUid);
    }

    @Test
    public void hiddenHomepageIsPrivateToOthersOnly() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ServerState.User bob = LoginSteps.user("bob", "secret2");
        ForumData forum = TestForumsApplication.server().state().forum();
        ForumData.Group group = forum.addGroup("猫咪");
        for (ServerState.User user : new ServerState.User[] {alice, bob}) {
            forum.addTopic(group, user, user.username() + "的第一帖", "内容");
            // privacyIndex is set by reflection straight on the server's user object for both
            // users, so alice's own homepage is hidden as well.
            ReflectionHelpers.setField(user, "privacyIndex", 1); // 隐藏个人主页, in the privacy settings
        }
        forum.follow(bob, alice);

        PersonalCenterActivity centre = openCentre("alice");
        centre.findViewById(R.id.m4399_activity_personal_center_header_imv).performClick();
        PersonalHomepageActivity home = open(centre, PersonalHomepageActivity.class);
        AppStartTest.idleUntil(() -> shows(home, "alice的第一帖"));
        // Though alice's homepage is hidden too, she still sees her own topic: the hiding applies
        // only to other users.
        assertTrue(shows(home, "alice的第一帖"));

        PersonalHomepageActivity other = fansHomepage(home, "bob");
        // The privacy notice is the text that replaces a hidden homepage's content.
        AppStartTest.idleUntil(() -> shows(other, "该用户设置了隐私保护"));
        assertEquals("bob", text(other, R.id.m4399_activity_personal_homepage_nickname_tv));
        assertFalse(shows(other, "bob的第一帖"));
        // Every entry of a hidden homepage is tapped, and none may start a screen.
        for (int id : new int[] {R.id.m4399_activity_personal_homepage_feed_ll, R.id.m4399_activity_personal_homepage_follow_ll,
                R.id.m4399_activity_personal_homepage_funs_ll, R.id.m4399_activity_personal_homepage_groups_ll,
                R.id.m4399_activity_personal_homepage_foot_rl, R.id.m4399_activity_personal_homepage_medal_fl}) {
            other.findViewById(id).performClick();
            // Each get also clears the queue, so a second intent from one tap cannot carry over
            // into the next entry's check.
            assertNull(shadowOf(other).getNextStartedActivity());
        }
    }

    @Test
    public void setsRecommendedAndAlbumBackground() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        // Recommended backgrounds point at the test server's static path: a small picture for the
        // list and a full one that gets saved.
        String base = TestForumsApplication.server().baseUrl() + "/static/";
        TestForumsApplication.server().state().forum().addBackground(base + "sea_small.png", base + "sea.png");
        PersonalCenterActivity centre = openCentre("alice");
        centre.findViewById(R.id.m4399_activity_personal_center_header_imv).performClick();
        PersonalHomepageActivity home = open(centre, PersonalHomepageActivity.class);
        // Wait for the nickname, which shows the homepage has loaded before its background button
        // is used.
        AppStartTest.idleUntil(() -> text(home, R.id.m4399_activity_personal_homepage_nickname_tv).equals("alice"));

        // a recommended picture, previewed and saved
        home.findViewById(R.id.m4399_activity_personal_homepage_custom_bg).performClick();
        choose("推荐背景图");
        RecommendBackgroundPicActivity recommended = open(home, RecommendBackgroundPicActivity.class);
        // The first recommended item exists only once the list has loaded.
        AppStartTest.idleUntil(() -> recommended.findViewById(R.id.m4399_activity_recommend_bg_item_iv1) != null);
        recommended.findViewById(R.id.m4399_activity_recommend_bg_item_iv1).performClick();
        PersonalHomepagePreviewActivity preview = open(recommended, PersonalHomepagePreviewActivity.class);
        preview.findViewById(R.id.m4399_activity_personal_homepage_preview_save_b).performClick();
        AppStartTest.idleUntil(preview::isFinishing);
        // Saving stores the full-size URL, not the small one, on the server's user.
        assertEquals(base + "sea.png", alice.background());
        // Saving from the preview also closes the recommended list behind it.
        assertTrue(recommended.isFinishing());

        // one's own picture from the album, cropped, previewed and saved
        home.findViewById(R.id.m4399_activity_personal_homepage_custom_bg).performClick();
        choose("从相册选择");
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(ChoosePictureActivity.class.getName(), album.getComponent().getClassName());
        // The chooser screen itself is not run. Its result goes straight to the homepage, with a
        // one-item list of picture paths under the extra the homepage reads.
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "intent.extra.picture.selected_urls", new ArrayList<>(Arrays.asList(picture()))));
        BackgroundImageCropActivity crop = open(home, BackgroundImageCropActivity.class);
        // Saving the crop is a menu item, and it opens the preview of the cropped picture.
        shadowOf(crop).clickMenuItem(R.id.m4399_menu_save);
        PersonalHomepagePreviewActivity own = open(crop, PersonalHomepagePreviewActivity.class);
        own.findViewById(R.id.m4399_activity_personal_homepage_preview_save_b).performClick();
        AppStartTest.idleUntil(own::isFinishing);
        // An uploaded picture gets a file name the test cannot know, so only the server's upload
        // prefix is checked.
        assertTrue(alice.background().startsWith(TestForumsApplication.server().baseUrl() + "/static/upload/"));
    }

    @Test
    public void addFollowThenFollowsFansAndVisitors() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ForumData forum = TestForumsApplication.server().state().forum();
        ServerState.User bob = LoginSteps.user("bob", "secret");
        ServerState.User carol = LoginSteps.user("carol", "secret");
        // bob and carol are recommended, so they are the users the add-follow screen lists.
        forum.recommendUser(bob);
        forum.recommendUser(carol);
        ServerState.User dave = LoginSteps.user("dave", "secret");
        dave.setSign("dave的签名");
        // dave follows alice, so he is only her fan; his signature is what the fans list must
        // show.
        forum.follow(dave, alice);
        // erin is recorded as alice's visitor, created at the same call.
        forum.visit(alice, LoginSteps.user("erin", "secret"));

        // 添加关注 from the feed tab, which follows no one yet
        MainActivity main = LoginSteps.loginFromHome("alice", "secret1");
        ((ViewPager) main.findViewById(R.id.m4399_activity_common_paged_pager)).setCurrentItem(2);
        AppStartTest.idleUntil(() -> main.findViewById(R.id.m4399_fragment_main_feed_follow_empty_go_tv) != null
                && main.findViewById(R.id.m4399_fragment_main_feed_follow_empty_go_tv).isShown());
        main.findViewById(R.id.m4399_fragment_main_feed_follow_empty_go_tv).performClick();
        AddFollowActivity add = open(main, AddFollowActivity.class);
        // Wait for carol, who is listed after bob is, as a sign that the list has filled.
        AppStartTest.idleUntil(() -> AppStartTest.findText(add.getWindow().getDecorView(), "carol") != null);
        for (String name : new String[] {"bob", "carol"}) {
            // inRow finds the follow button inside the row holding the name. The row's followed
            // label shows once the server has accepted the follow.
            inRow(add, name, R.id.m4399_activity_common_user_info_list_item_follow_tv).performClick();
            AppStartTest.idleUntil(() -> inRow(add, name, R.id.m4399_activity_common_user_info_list_item_followed_tv).isShown());
        }
        // bob was followed before carol, yet the expected list is carol first: the order is the
        // reverse of the taps.
        assertEquals(Arrays.asList(carol.uid(), bob.uid()), forum.follows(alice));

        PersonalCenterActivity centre = ScreenSteps.centre(main);
        centre.findViewById(R.id.m4399_activity_personal_center_header_imv).performClick();
        PersonalHomepageActivity home = open(centre, PersonalHomepageActivity.class);
        // A follow count of 2 shows both follows reached the homepage's header.
        AppStartTest.idleUntil(() -> text(home, R.id.m4399_activity_personal_homepage_follow_num_tv).equals("2"));
        home.findViewById(R.id.m4399_activity_personal_homepage_follow_ll).performClick();
        FollowListActivity follows = open(home, FollowListActivity.class);
        AppStartTest.idleUntil(() -> AppStartTest.findText(follows.getWindow().getDecorView(), "bob") != null);
        assertNotNull(AppStartTest.findText(follows.getWindow().getDecorView(), "carol"));
        // dave follows alice but she does not follow him, so he belongs in her fans list only.
        assertNull(AppStartTest.findText(follows.getWindow().getDecorView(), "dave"));

        home.findViewById(R.id.m4399_activity_personal_homepage_funs_ll).performClick();
        FunsListActivity fans = open(home, FunsListActivity.class);
        AppStartTest.idleUntil(() -> AppStartTest.findText(fans.getWindow().getDecorView(), "dave") != null);
        // Fan rows also show each user's signature.
        assertNotNull(AppStartTest.findText(fans.getWindow().getDecorView(), "dave的签名"));

        home.findViewById(R.id.m4399_activity_personal_homepage_foot_rl).performClick();
        VisitorActivity visitors = open(home, VisitorActivity.class);
        AppStartTest.idleUntil(() -> AppStartTest.findText(visitors.getWindow().getDecorView(), "erin") != null);
        // dave never visited, so erin is the only visitor.
        assertNull(AppStartTest.findText(visitors.getWindow().getDecorView(), "dave"));
    }
}
