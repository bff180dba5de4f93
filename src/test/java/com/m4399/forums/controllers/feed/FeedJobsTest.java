/*
 * Drives the feed features end to end against the test server: each test seeds the server's forum
 * data with users, follows, feeds, themes or topics, then logs in, opens the home screen's 动态 tab
 * and moves between screens by clicking real views. Every wait is an idleUntil condition on list
 * contents or server state rather than a fixed delay. The assertions check both what the list
 * adapters show and what the server recorded. The step helpers at the bottom find items, rows and
 * positions through a list's adapter and expect feed rows to hold FeedModel items. openFeedTab
 * must run before any step that uses home or feedTab, since both stay null until then.
 */
package com.m4399.forums.controllers.feed;

import static com.m4399.forums.ScreenSteps.find;
import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.personal.PersonalCenterActivity;
import com.m4399.forums.controllers.personal.PersonalHomepageActivity;
import com.m4399.forums.controllers.personal.home.FeedListActivity;
import com.m4399.forums.controllers.picture.ChoosePictureActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;
import com.m4399.forums.models.anniversary.ShareInfo;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.router.RouteRegistry;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.ForumData;
import server.ServerState;

/** The feed's jobs, each from the app's start, logged in through the home screen's 登录. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class FeedJobsTest {

    /**
     * The same forum data the app's requests are answered from, so whatever is seeded here before
     * openFeedTab decides what the first load returns.
     */
    private final ForumData forum = TestForumsApplication.server().state().forum();
    /**
     * The account openFeedTab logs in as, with the same name and password.
     */
    private final ServerState.User me = LoginSteps.user("feeder", "secret12");
    private final ServerState.User bob = LoginSteps.user("bob", "secret12");
    /**
     * Both set only by openFeedTab.
     */
    private MainActivity home;
    private MainFeedFragment feedTab;

    @Test
    public void homeFeedTabShowsRecommendedFeedThatOpensTheRecommendedList() throws InterruptedException {
        // Only the followed user's feed and the recommended one are expected in the tab, with the
        // followed feed first and the recommended one second.
        forum.follow(me, bob);
        ForumData.Feed followed = forum.addFeed(bob, "bob 的动态");
        ForumData.Feed recommended = forum.addFeed(LoginSteps.user("carol", "secret12"), "推荐的动态");
        forum.recommendFeed(recommended);
        openFeedTab();
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 2);

        assertEquals(followed.id, feedTab.feedList.get(0).getId());
        FeedModel shown = feedTab.feedList.get(1);
        assertEquals(recommended.id, shown.getId());
        assertTrue(shown.isRecommend());
        // row builds a fresh view from the adapter for that item, so the recommend control is
        // checked on a newly bound row.
        View more = row(listOf(feedTab), shown).findViewById(R.id.m4399_activity_feed_adapter_item_more_recommend_fl);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        FeedRecommendListActivity list = open(home, FeedRecommendListActivity.class);
        // The recommended list loads separately, so the test waits until the recommended feed is
        // found in it by id.
        AppStartTest.idleUntil(() -> item(list.getAbsListView(), feed -> feed.getId() == recommended.id) != null);
        assertNotNull(item(list.getAbsListView(), feed -> feed.getId() == recommended.id));
    }

    @Test
    public void feedDetailShowsCommentsAndLikesAndLikingUpdatesThemAndTheLikeList() throws InterruptedException {
        forum.follow(me, bob);
        ServerState.User carol = LoginSteps.user("carol", "secret12");
        ForumData.Feed feed = forum.addFeed(bob, "有赞的动态");
        // The seeded like and comment make the detail start with one avatar and one comment row,
        // which gives the 1, 2, 1 counts checked after liking and unliking.
        forum.like(feed, carol, true);
        forum.addFeedComment(feed, carol, "", 0, "写得好");
        openFeedTab();
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 1);
        tap(listOf(feedTab), feedTab.feedList.get(0));
        FeedDetailActivity detail = open(home, FeedDetailActivity.class);
        AppStartTest.idleUntil(() -> rowShowing(detail.getAbsListView(), "写得好") != null);
        assertNotNull(rowShowing(detail.getAbsListView(), "写得好"));
        LinearLayout avatars = (LinearLayout) detail.findViewById(R.id.m4399_view_feed_detail_like_list);
        assertEquals(1, avatars.getChildCount());

        View like = detail.findViewById(R.id.m4399_activity_feed_adapter_item_like_count_tv);
        // The app drops a second tap inside its double-tap window, so each like tap waits first;
        // without it the unlike would be ignored.
        pause();
        like.performClick();
        // Waits on both the server's like map and the avatar row, so the assertions below run
        // after the screen has taken in the server's answer.
        AppStartTest.idleUntil(() -> feed.likes.containsKey(me.uid()) && avatars.getChildCount() == 2);
        assertEquals("2", ((TextView) like).getText().toString());
        assertEquals(2, avatars.getChildCount());
        pause();
        like.performClick();
        AppStartTest.idleUntil(() -> !feed.likes.containsKey(me.uid()) && avatars.getChildCount() == 1);
        assertEquals("1", ((TextView) like).getText().toString());
        assertEquals(1, avatars.getChildCount());

        // The other user's like is still in place, so the like list is expected to show that user.
        detail.findViewById(R.id.m4399_view_feed_detail_like_list_ll).performClick();
        LikeListActivity likers = open(detail, LikeListActivity.class);
        AppStartTest.idleUntil(() -> rowShowing(likers.getAbsListView(), "carol") != null);
        assertNotNull(rowShowing(likers.getAbsListView(), "carol"));
    }

    @Test
    public void themeListOpensAThemesFeedsAndAFeedPostedFromItIsShownThere() throws InterruptedException {
        // The seeded feed carries the theme's name between # marks, and the theme page is expected
        // to list it.
        forum.addTheme("春游", "说说你的春游");
        forum.addFeed(bob, "#春游# 去爬山");
        openFeedTab();
        AbsListView tab = listOf(feedTab);
        AppStartTest.idleUntil(() -> !feedTab.feedList.isEmpty());
        // Position 0 of the tab's adapter is the header row that holds the link to all themes.
        tab.getAdapter().getView(0, null, tab).findViewById(R.id.m4399_fragment_main_feed_header_theme_all).performClick();
        FeedThemeListActivity themes = open(home, FeedThemeListActivity.class);
        AppStartTest.idleUntil(() -> rowShowing(themes.getAbsListView(), "#春游#") != null);
        AbsListView themeRows = themes.getAbsListView();
        themeRows.performItemClick(rowShowing(themeRows, "#春游#"), 0, 0);
        FeedThemeDetailActivity page = open(themes, FeedThemeDetailActivity.class);
        AppStartTest.idleUntil(() -> rowShowing(page.getAbsListView(), "去爬山") != null);

        // Posting from a theme page is expected to prefill the editor with the theme tag, so
        // appending text gives "#春游#踏青去" on the server.
        page.findViewById(R.id.m4399_view_post_feed_btn).performClick();
        PostFeedActivity post = open(page, PostFeedActivity.class);
        TextView text = (TextView) post.findViewById(R.id.m4399_activity_post_feed_content_edt);
        assertEquals("#春游#", text.getText().toString());
        text.append("踏青去");
        post.findViewById(R.id.m4399_view_rich_bar_send_btn).performClick();
        AppStartTest.idleUntil(() -> rowShowing(page.getAbsListView(), "踏青去") != null);
        assertNotNull(rowShowing(page.getAbsListView(), "踏青去"));
        // get(0) is the newest feed of the user, an order the later tests also rely on.
        assertEquals("#春游#踏青去", forum.feeds(me).get(0).content);
    }

    @Test
    public void postsAFeedWithTwoPicturesFromTheAlbumOnceBySendAndATextOnlyOne() throws Exception {
        forum.addFeed(bob, "bob 的动态");
        // Provides the two images the picture chooser lists.
        ScreenSteps.photos("one.png", "two.png");
        openFeedTab();
        AppStartTest.idleUntil(() -> !feedTab.feedList.isEmpty());
        PostFeedActivity post = openPostFeed();
        ((TextView) post.findViewById(R.id.m4399_activity_post_feed_content_edt)).setText("两张图");
        post.findViewById(R.id.m4399_view_rich_bar_photo_btn).performClick();
        ChoosePictureActivity choose = open(post, ChoosePictureActivity.class);
        AbsListView grid = (AbsListView) choose.findViewById(R.id.m4399_activity_choose_picture_gv);
        AppStartTest.idleUntil(() -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each grid row's check control selects one picture.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.m4399_view_check_num_fl).performClick();
        }
        choose.findViewById(R.id.m4399_activity_choose_picture_done_ll).performClick();
        // The chooser's recorded result code and intent are handed to the post screen by hand,
        // with 101 as the request code.
        post.onActivityResult(101, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(2, post.richBar.getPicture().size());
        // Choosing pictures alone must not post anything; settle gives any request the chance to
        // reach the server before the check.
        ScreenSteps.settle();
        assertTrue("the album posts nothing", forum.feeds(me).isEmpty());

        post.findViewById(R.id.m4399_view_rich_bar_send_btn).performClick();
        // Waits for both the stored feed and the post screen closing, so the second post starts
        // from a finished first one.
        AppStartTest.idleUntil(() -> !forum.feeds(me).isEmpty() && post.isFinishing());
        assertEquals(1, forum.feeds(me).size());
        assertEquals("两张图", forum.feeds(me).get(0).content);
        assertEquals(2, forum.feeds(me).get(0).pics.size());

        // Waits out the double-tap window before the post button is tapped again.
        pause();
        PostFeedActivity textOnly = openPostFeed();
        ((TextView) textOnly.findViewById(R.id.m4399_activity_post_feed_content_edt)).setText("只有文字");
        textOnly.findViewById(R.id.m4399_view_rich_bar_send_btn).performClick();
        AppStartTest.idleUntil(() -> forum.feeds(me).size() == 2);
        assertEquals("只有文字", forum.feeds(me).get(0).content);
        assertTrue(forum.feeds(me).get(0).pics.isEmpty());
    }

    @Test
    public void forwardsTwoFeedsThatAreShownAsForwardsAfterARefresh() throws InterruptedException {
        forum.follow(me, bob);
        ForumData.Feed first = forum.addFeed(bob, "第一条");
        ForumData.Feed second = forum.addFeed(bob, "第二条");
        openFeedTab();
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 2);

        ForwardFeedActivity forward = openForward(first);
        TextView text = (TextView) forward.findViewById(R.id.m4399_activity_feed_forward_content_edt);
        // Builds 201 copies of 转, one character over the 200 the assertion message names.
        text.setText(new String(new char[201]).replace('\0', '转'));
        forward.findViewById(R.id.m4399_menu_common_edit_send).performClick();
        ScreenSteps.settle();
        assertTrue("over 200 characters sends nothing", forum.feeds(me).isEmpty());
        text.setText("转发第一条");
        forward.findViewById(R.id.m4399_menu_common_edit_send).performClick();
        AppStartTest.idleUntil(() -> forum.feeds(me).size() == 1 && forward.isFinishing());
        ForwardFeedActivity again = openForward(second);
        ((TextView) again.findViewById(R.id.m4399_activity_feed_forward_content_edt)).setText("转发第二条");
        again.findViewById(R.id.m4399_menu_common_edit_send).performClick();
        AppStartTest.idleUntil(() -> forum.feeds(me).size() == 2 && again.isFinishing());

        // Two followed feeds plus the two forwards, which are expected in the tab before any
        // refresh.
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 4);
        FeedModel added = feedTab.feedList.get(0);
        // Refreshing replaces the list; the wait until item 0 is a different object shows the
        // items now come from the server's answer.
        feedTab.onRefreshStarted(null);
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 4 && feedTab.feedList.get(0) != added);
        FeedModel forwardOfSecond = feedTab.feedList.get(0);
        FeedModel forwardOfFirst = feedTab.feedList.get(1);
        // Both forwards come back newest first, each linking to its original feed by id.
        assertEquals(6, forwardOfSecond.getType());
        assertEquals(second.id, forwardOfSecond.getOriginalFeed().getId());
        assertEquals(6, forwardOfFirst.getType());
        assertEquals(first.id, forwardOfFirst.getOriginalFeed().getId());
        View row = row(listOf(feedTab), forwardOfFirst);
        // A forward row shows the forwarder's text and the original feed's text, plus the embedded
        // original feed view.
        assertTrue(find(row, "转发第一条") != null && find(row, "第一条") != null);
        assertNotNull(row.findViewById(R.id.m4399_activity_feed_adapter_item_forward_original_feed));
    }

    @Test
    public void sharesATopicFromItsPageAndALinkToTheFeed() throws InterruptedException {
        forum.follow(me, bob);
        ForumData.Group group = forum.addGroup("旅行");
        forum.join(bob, group);
        ForumData.Topic topic = forum.addTopic(group, bob, "去海边", "海边的照片");
        openFeedTab();
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 1);
        // A topic posted in a group the followed user joined shows in the feed, and its topic part
        // opens the topic page.
        row(listOf(feedTab), feedTab.feedList.get(0)).findViewById(R.id.m4399_activity_feed_adapter_item_topic).performClick();
        TopicDetailActivity page = open(home, TopicDetailActivity.class);
        // Waits until the topic page's favorite item can be found, so the page has loaded before
        // the share item is chosen.
        AppStartTest.idleUntil(() -> page.findViewById(R.id.m4399_menu_topic_detail_favorite) != null);
        // 分享 stands in the action bar's overflow menu
        page.onOptionsItemSelected(new ActionMenuItem(
                page, 0, R.id.m4399_menu_topic_detail_share, 0, 0, "分享"));
        // The latest dialog is the share dialog the menu item opened; its feed option opens the
        // share-to-feed screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.m4399_dialog_share_feed).performClick();
        ShareToFeedActivity shareTopic = open(page, ShareToFeedActivity.class);
        ((TextView) shareTopic.findViewById(R.id.m4399_activity_feed_share_topic_content_edt)).setText("推荐这个帖子");
        shareTopic.findViewById(R.id.m4399_menu_common_edit_send).performClick();
        AppStartTest.idleUntil(() -> forum.feeds(me).size() == 1 && shareTopic.isFinishing());

        // A link share is described by a ShareInfo put under the extra key the share screen is
        // opened with.
        ShareInfo link = new ShareInfo();
        link.setTitle("活动页");
        link.setSummary("一起来玩");
        link.setUrl("http://example.org/event");
        Bundle args = new Bundle();
        args.putParcelable("intent.extra.share_info", link);
        // Opens the share screen through the router with home as the caller, the way a link share
        // opens it.
        RouteRegistry.getInstance().getAuthRouter()
                .open(RouteRegistry.shareToFeedPath, args, home, true);
        ShareToFeedActivity shareLink = open(home, ShareToFeedActivity.class);
        // Sent without any added text.
        shareLink.findViewById(R.id.m4399_menu_common_edit_send).performClick();
        AppStartTest.idleUntil(() -> forum.feeds(me).size() == 2 && shareLink.isFinishing());

        // The topic share was posted first, so it is the older of the two, at index 1.
        ForumData.Feed topicShare = forum.feeds(me).get(1);
        ForumData.Feed linkShare = forum.feeds(me).get(0);
        assertEquals(ForumData.FEED_TOPIC_SHARE, topicShare.type);
        assertEquals(topic.tid, topicShare.extra.get("tid"));
        assertEquals("推荐这个帖子", topicShare.content);
        assertEquals(ForumData.FEED_LINK_SHARE, linkShare.type);
        assertEquals("http://example.org/event", linkShare.extra.get("url"));
        // Both shares are expected in the tab once a refresh has loaded them.
        feedTab.onRefreshStarted(null);
        AppStartTest.idleUntil(() -> rowShowing(listOf(feedTab), "活动页") != null);
        assertNotNull(rowShowing(listOf(feedTab), "推荐这个帖子"));
    }

    @Test
    public void playsAFeedsVideoFullScreenWithItsUrlAndState() throws InterruptedException {
        forum.follow(me, bob);
        ForumData.Feed video = forum.addFeed(bob.uid(), 7, "看视频");
        // The video's address and name go in the feed's extras under these keys.
        video.extra.put("vedio_url", "http://example.org/video.mp4");
        video.extra.put("vedio_name", "海浪");
        openFeedTab();
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 1);
        // Gives the app a connected Wi-Fi network as the active one before start is tapped.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        View player = row(listOf(feedTab), feedTab.feedList.get(0)).findViewById(R.id.m4399_activity_feed_adapter_item_video);
        player.findViewById(R.id.start).performClick();
        player.findViewById(R.id.fullscreen).performClick();

        // The full-screen screen is started with its window focused.
        PlayVideoActivity full = ScreenSteps.start(home, PlayVideoActivity.class).windowFocusChanged(true).get();
        AppStartTest.idleUntil(() -> full.findViewById(33797) != null);
        JCVideoPlayer fullPlayer = (JCVideoPlayer) full.findViewById(33797);
        assertEquals("http://example.org/video.mp4", fullPlayer.g0);
        assertEquals(2, fullPlayer.a);
    }

    @Test
    public void feedListsFromAUsersHomepageAndOnesOwnHoldOnlyThatUsersFeeds() throws InterruptedException {
        forum.follow(me, bob);
        forum.addFeed(bob, "bob 的第一条");
        forum.addFeed(bob, "bob 的第二条");
        forum.addFeed(LoginSteps.user("carol", "secret12"), "carol 的动态");
        forum.addFeed(me, "我的动态");
        openFeedTab();
        // Three of the four seeded feeds are expected in the tab.
        AppStartTest.idleUntil(() -> feedTab.feedList.size() == 3);
        AbsListView tab = listOf(feedTab);
        // Tapping the avatar on the followed user's feed opens that user's homepage.
        row(tab, item(tab, feed -> feed.getUid().equals(bob.uid())))
                .findViewById(R.id.m4399_activity_feed_adapter_item_icon_imv).performClick();
        // Only that user's feeds, newest first.
        assertEquals(Arrays.asList("bob 的第二条", "bob 的第一条"), feedListFrom(open(home, PersonalHomepageActivity.class)));

        // the personal centre's avatar opens one's own homepage
        PersonalCenterActivity centre = ScreenSteps.centre(home);
        // Tapping the avatar here opens the logged-in user's own homepage, which should list only
        // that user's own feed.
        centre.findViewById(R.id.m4399_activity_personal_center_header_imv).performClick();
        assertEquals(Arrays.asList("我的动态"), feedListFrom(open(centre, PersonalHomepageActivity.class)));
    }

    // ---- steps

    /** Taps the homepage's 动态 once it has loaded; the texts of the feeds that the list opened shows. */
    private static List<String> feedListFrom(PersonalHomepageActivity homepage) throws InterruptedException {
        // Reads the homepage's userInfoApi by reflection and waits until its getUserInfo returns
        // non-null, so 动态 is tapped only after the homepage has loaded.
        Object zone = ReflectionHelpers.getField(homepage, "userInfoApi");
        AppStartTest.idleUntil(() -> ReflectionHelpers.callInstanceMethod(zone, "getUserInfo") != null);
        homepage.findViewById(R.id.m4399_activity_personal_homepage_feed_ll).performClick();
        FeedListActivity list = open(homepage, FeedListActivity.class);
        // Waits until the list shows any feed at all.
        AppStartTest.idleUntil(() -> item(list.getAbsListView(), feed -> true) != null);
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAbsListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not FeedModel are left out of the texts.
            if (adapter.getItem(i) instanceof FeedModel) {
                texts.add(((FeedModel) adapter.getItem(i)).getContent());
            }
        }
        return texts;
    }

    private ForwardFeedActivity openForward(ForumData.Feed feed) {
        AbsListView list = listOf(feedTab);
        // The repeat count control on a feed's row opens the forward screen for that feed.
        row(list, item(list, shown -> shown.getId() == feed.id)).findViewById(R.id.m4399_activity_feed_adapter_item_repeat_count_tv).performClick();
        return open(home, ForwardFeedActivity.class);
    }

    private PostFeedActivity openPostFeed() {
        View button = feedTab.getView().findViewById(R.id.m4399_view_post_feed_btn);
        // The post button must be visible on the tab before it is tapped.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return open(home, PostFeedActivity.class);
    }

    /** Lets the app's guard against double taps (0.8 s of the wall clock) pass before the next tap. */
    private static void pause() throws InterruptedException {
        // 900 ms is 0.1 s longer than the 0.8 s guard; a real sleep is needed because the guard
        // reads the wall clock.
        Thread.sleep(900);
    }

    /** Starts the app, logs in through the topics tab's 登录 and shows the 动态 tab. */
    private void openFeedTab() throws InterruptedException {
        home = LoginSteps.homeLoggedIn("feeder", "secret12");
        AppStartTest.findText(home.getWindow().getDecorView(), "动态").performClick();
        // The last MainFeedFragment the manager holds is kept; assertNotNull fails the test if
        // tapping 动态 created none.
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFeedFragment) {
                feedTab = (MainFeedFragment) fragment;
            }
        }
        assertNotNull(feedTab);
    }

    static AbsListView listOf(Object screen) {
        // Reads a private field named listView by reflection, so it works on any screen object,
        // fragment or activity, that has such a field.
        return ReflectionHelpers.getField(screen, "listView");
    }

    /** The first feed the list shows that matches. */
    static FeedModel item(AbsListView list, Predicate<FeedModel> matches) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows whose item is not a FeedModel are skipped; returns null when nothing matches.
            if (adapter.getItem(i) instanceof FeedModel && matches.test((FeedModel) adapter.getItem(i))) {
                return (FeedModel) adapter.getItem(i);
            }
        }
        return null;
    }

    private static int position(AbsListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, so the item must be the very object the adapter holds, as from
            // feedList or item; an equal copy is not found and the AssertionError below is thrown.
            if (list.getAdapter().getItem(i) == item) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + item);
    }

    /** The row the list's adapter makes for an item it shows. */
    static View row(AbsListView list, Object item) {
        // A null convertView makes the adapter build a new row on every call, rather than return
        // the row the list shows.
        return list.getAdapter().getView(position(list, item), null, list);
    }

    /** Taps the item's row as a user does. */
    static void tap(AbsListView list, Object item) {
        int position = position(list, item);
        // Passes the adapter's own id for that position, as a real tap does.
        list.performItemClick(row(list, item), position, list.getAdapter().getItemId(position));
    }
}
