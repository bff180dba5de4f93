/*
 * Exercises the personal centre after logging in from the home screen, together with the screens
 * it starts. These are the daily sign-in, profile editing (nick, signature and an avatar chosen
 * from the album and cropped), logout and login again, my topics, my collection and the medal
 * wall. Tests seed users, groups, topics, favourites and medals in the forum state, then check
 * both the screen and the server side. Helpers find texts by view id, find a view in the row
 * showing a given text, write a real PNG for the album, and submit the nick or signature page.
 */
package com.m4399.forums.controllers.personal;

import static com.m4399.forums.ScreenSteps.choose;
import static com.m4399.forums.ScreenSteps.find;
import static com.m4399.forums.ScreenSteps.open;
import static com.m4399.forums.ScreenSteps.shows;
import static com.m4399.forums.ScreenSteps.tapRow;
import static com.m4399.forums.ScreenSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.controllers.personal.center.ImageCropActivity;
import com.m4399.forums.controllers.personal.center.MedalWallActivity;
import com.m4399.forums.controllers.personal.center.MyCollectionActivity;
import com.m4399.forums.controllers.personal.center.MyTopicActivity;
import com.m4399.forums.controllers.picture.ChoosePictureActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;
import com.m4399.forums.models.personal.UserInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ForumData;
import server.ServerState;

/** The personal centre from the home screen's 我的, and the jobs that start from it. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class PersonalCenterTest {

    /** From the home screen: 我的, the login prompt, the login page, then 我的 again. */
    static PersonalCenterActivity openCentre(String name) throws InterruptedException {
        // The password is always "secret1", so any user who logs in here must have been created
        // with it.
        return ScreenSteps.centre(LoginSteps.loginFromHome(name, "secret1"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view {@code id} in the row of a list that shows {@code text}. */
    static View inRow(Activity list, String text, int id) {
        // Starts from the view showing the text and climbs to the first ancestor that holds the
        // wanted id, which is the row containing that text.
        View row = find(list.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** A picture in the device's storage, as the album lists it. */
    static String picture() throws IOException {
        // A 300×300 red PNG is written to the cache directory, and its absolute path is returned
        // in the form the album's result carries.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Types {@code value} into the nick or signature page and taps its send item. */
    private static void commit(PersonalEditNickOrSignActivity page, String value) throws InterruptedException {
        // The current toast is kept so that the wait ends on a new toast (a refusal) or on the
        // page finishing (a success), not on an older toast.
        Toast before = ShadowToast.getLatestToast();
        ((EditText) page.findViewById(R.id.m4399_activity_common_edt)).setText(value);
        shadowOf(page).clickMenuItem(R.id.m4399_menu_common_edit_send);
        AppStartTest.idleUntil(() -> page.isFinishing() || ShadowToast.getLatestToast() != before);
    }

    @Test
    public void centreShowsProfileSignsInAndOpensEntries() throws InterruptedException {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        // The starting total of 120 is set by reflection, so the sign-in below can be checked as
        // 120 + 5 = 125.
        ReflectionHelpers.setField(alice, "credit", 120); // points from earlier days
        ForumData forum = TestForumsApplication.server().state().forum();
        ForumData.Group group = forum.addGroup("猫咪");
        forum.join(alice, group);
        forum.addFavorite(alice, forum.addTopic(group, alice, "我的第一帖", "内容"));
        forum.addMedal(alice, "元老", "", 0, 0);

        PersonalCenterActivity centre = openCentre("alice");
        assertEquals("alice", text(centre, R.id.m4399_activity_personal_center_nickname_tv));
        // One topic, one group joined, one favourite and one medal were seeded, so each counter
        // reads 1.
        assertEquals("主题 1", text(centre, R.id.m4399_activity_personal_center_topic_num_tv));
        assertEquals("1", text(centre, R.id.m4399_activity_personal_center_mytopic_num_tv));
        assertEquals("1", text(centre, R.id.m4399_activity_personal_center_mygroup_num_tv));
        assertEquals("1", text(centre, R.id.m4399_activity_personal_center_mycollection_num_tv));
        assertEquals("1", text(centre, R.id.m4399_activity_personal_center_mymedal_num_tv));
        assertEquals("120", text(centre, R.id.m4399_activity_personal_center_point_tv));

        // the daily sign-in: 5 points earned, added to the total; signed, the button takes no second sign
        TextView sign = (TextView) centre.findViewById(R.id.m4399_activity_personal_center_sign_btn);
        sign.performClick();
        AppStartTest.idleUntil(() -> !text(centre, R.id.m4399_activity_personal_center_point_tv).equals("120"));
        // The 5 points earned are added to 120 on screen and on the server alike.
        assertEquals("125", text(centre, R.id.m4399_activity_personal_center_point_tv));
        assertEquals(125, alice.credit());
        assertEquals("已连续签到1天", sign.getText().toString());
        // Once signed, the button is disabled, so a second click cannot sign again.
        assertFalse(sign.isEnabled());

        // Each entry is tapped and open fails unless the expected screen was started.
        centre.findViewById(R.id.m4399_activity_personal_center_mytopic).performClick();
        open(centre, MyTopicActivity.class);
        centre.findViewById(R.id.m4399_activity_personal_center_mygroup).performClick();
        open(centre, MyGroupActivity.class);
        centre.findViewById(R.id.m4399_activity_personal_center_mycollection).performClick();
        open(centre, MyCollectionActivity.class);
        centre.findViewById(R.id.m4399_activity_personal_center_mymedal).performClick();
        open(centre, MedalWallActivity.class);
        centre.findViewById(R.id.m4399_activity_personal_center_mysettings_tv).performClick();
        open(centre, SettingsActivity.class);
    }

    @Test
    public void editsNickSignatureAndAvatar() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        LoginSteps.user("bob", "secret2");
        PersonalCenterActivity centre = openCentre("alice");
        centre.getWindow().getDecorView().findViewById(R.id.m4399_menu_personal_center_edit).performClick();
        PersonalInfoEditActivity edit = open(centre, PersonalInfoEditActivity.class);

        edit.findViewById(R.id.m4399_activity_personal_info_edit_nick_name_tv).performClick();
        PersonalEditNickOrSignActivity nick = open(edit, PersonalEditNickOrSignActivity.class);
        // A nick of only spaces is refused with 请输入昵称 and the page stays open.
        commit(nick, "  ");
        assertEquals("请输入昵称", toast());
        // "bob" already belongs to another user, so the server refuses it.
        commit(nick, "bob");
        assertEquals("该昵称已被使用", toast());
        assertFalse(nick.isFinishing());
        // An accepted nick finishes the page and shows up on the server, on the edit page and in
        // the centre.
        commit(nick, "小爱");
        assertTrue(nick.isFinishing());
        assertEquals("小爱", alice.nick());
        assertEquals("小爱", text(edit, R.id.m4399_activity_personal_info_edit_nick_name_tv));
        assertEquals("小爱", text(centre, R.id.m4399_activity_personal_center_nickname_tv));

        edit.findViewById(R.id.m4399_activity_personal_info_edit_custom_sign_tv).performClick();
        PersonalEditNickOrSignActivity sign = open(edit, PersonalEditNickOrSignActivity.class);
        commit(sign, "今天也要开心");
        assertTrue(sign.isFinishing());
        assertEquals("今天也要开心", alice.sign());
        assertEquals("今天也要开心", text(edit, R.id.m4399_activity_personal_info_edit_custom_sign_tv));

        // the avatar: a picture from the album, cropped, uploaded
        edit.findViewById(R.id.m4399_activity_personal_info_edit_header_icon_fl).performClick();
        // Choosing 从相册选择 starts the picture chooser, whose result is given back with the PNG path
        // under "intent.extra.picture.selected_urls".
        choose("从相册选择");
        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(ChoosePictureActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("intent.extra.picture.selected_urls", new ArrayList<>(Arrays.asList(picture()))));
        // peek leaves the crop intent queued, so open can still take it, and the same intent
        // serves as the request when the crop's result is returned.
        Intent cropIntent = shadowOf(edit).peekNextStartedActivity();
        ImageCropActivity crop = open(edit, ImageCropActivity.class);
        shadowOf(crop).clickMenuItem(R.id.m4399_menu_save);
        // Saving the crop sets RESULT_OK, and the result intent is then passed back to the edit
        // page.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        UserInfoModel info = LoginManager.getInstance().getSession().getCurrentUser().getUserInfo();
        // The avatar in the session stays empty until the upload finishes, so the test waits for
        // it to be set.
        AppStartTest.idleUntil(() -> !info.getAvatar().isEmpty());
        // The server stores uploads under /static/upload/, and the session ends up holding the
        // same address.
        assertTrue(alice.avatar().contains("/static/upload/"));
        assertEquals(alice.avatar(), info.getAvatar());
    }

    @Test
    public void signRefusedTheSameDayShowsTheDaysAndTheTotal() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ReflectionHelpers.setField(alice, "credit", 120);
        PersonalCenterActivity centre = openCentre("alice");
        // meanwhile signed on another device
        String token = TestForumsApplication.server().state().signIn(alice).accessToken;
        HttpURLConnection other = (HttpURLConnection) new URL(TestForumsApplication.server().baseUrl()
                + "/fapi/user-sign?access_token=" + token).openConnection();
        other.setRequestMethod("POST");
        assertEquals(200, other.getResponseCode());
        assertEquals(125, alice.credit());

        TextView sign = (TextView) centre.findViewById(R.id.m4399_activity_personal_center_sign_btn);
        sign.performClick();
        // The centre's own click is refused as already signed, but the button still shows the run
        // of days.
        AppStartTest.idleUntil(() -> sign.getText().toString().startsWith("已连续"));
        assertEquals("已连续签到1天", sign.getText().toString());
        // the refusal's credit is that day's earning, not a total: the centre keeps its own
        assertEquals("120", text(centre, R.id.m4399_activity_personal_center_point_tv));
        assertEquals(125, alice.credit());
    }

    @Test
    public void centreFollowsLogoutAndLoginAgain() throws InterruptedException {
        LoginSteps.user("alice", "secret1");
        PersonalCenterActivity centre = openCentre("alice");
        centre.findViewById(R.id.m4399_activity_personal_center_mysettings_tv).performClick();
        SettingsActivity settings = open(centre, SettingsActivity.class);
        // After logout the centre shows its login button, hides the nick and resets the counters
        // to "0".
        LoginSteps.logOut(settings);
        AppStartTest.idleUntil(() -> centre.findViewById(R.id.m4399_activity_personal_center_login_btn).isShown());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.m4399_activity_personal_center_login_btn).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.m4399_activity_personal_center_nickname_tv).getVisibility());
        assertEquals("0", text(centre, R.id.m4399_activity_personal_center_mytopic_num_tv));

        centre.findViewById(R.id.m4399_activity_personal_center_login_btn).performClick();
        // Logging in again from the centre's own button brings back the nick and hides the button.
        LoginSteps.login(centre, "alice", "secret1");
        AppStartTest.idleUntil(() -> centre.findViewById(R.id.m4399_activity_personal_center_nickname_tv).getVisibility() == View.VISIBLE);
        assertEquals("alice", text(centre, R.id.m4399_activity_personal_center_nickname_tv));
        assertEquals(View.GONE, centre.findViewById(R.id.m4399_activity_personal_center_login_btn).getVisibility());
    }

    @Test
    public void myTopicsCollectionAndMedalWall() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        ForumData forum = TestForumsApplication.server().state().forum();
        ForumData.Group group = forum.addGroup("猫咪");
        forum.join(alice, group);
        ForumData.Topic first = forum.addTopic(group, alice, "第一帖", "内容");
        forum.addTopic(group, alice, "第二帖", "内容");
        forum.addMedal(alice, "元老勋章", "", 0, 0);
        PersonalCenterActivity centre = openCentre("alice");

        // my topics; each collected from its page
        centre.findViewById(R.id.m4399_activity_personal_center_mytopic).performClick();
        MyTopicActivity topics = open(centre, MyTopicActivity.class);
        AppStartTest.idleUntil(() -> shows(topics, "第一帖") && shows(topics, "第二帖"));
        // Each topic is opened from its row and collected from its detail page.
        for (String title : new String[] {"第一帖", "第二帖"}) {
            tapRow(topics.getWindow().getDecorView(), title);
            TopicDetailActivity detail = open(topics, TopicDetailActivity.class);
            AppStartTest.idleUntil(() -> detail.findViewById(R.id.m4399_menu_topic_detail_favorite) != null
                    && detail.findViewById(R.id.m4399_menu_topic_detail_favorite).isShown());
            // The favourite count is read before the click, so the wait ends only when the server
            // holds one more.
            int collected = forum.favorites(alice).size();
            detail.findViewById(R.id.m4399_menu_topic_detail_favorite).performClick();
            AppStartTest.idleUntil(() -> forum.favorites(alice).size() > collected);
        }
        assertEquals(2, forum.favorites(alice).size());

        // the collection: 第二帖 (newest, first row) removed in edit mode; 第一帖 stays
        centre.findViewById(R.id.m4399_activity_personal_center_mycollection).performClick();
        MyCollectionActivity collection = open(centre, MyCollectionActivity.class);
        AppStartTest.idleUntil(() -> shows(collection, "第一帖") && shows(collection, "第二帖"));
        collection.findViewById(R.id.m4399_menu_edit).performClick();
        // Collection rows reuse the group item's quit button id, which appears only in edit mode.
        AppStartTest.idleUntil(() -> inRow(collection, "第二帖", R.id.m4399_activity_my_group_item_quit_btn).isShown());
        inRow(collection, "第二帖", R.id.m4399_activity_my_group_item_quit_btn).performClick();
        // The wait covers both the server dropping the favourite and the row leaving the list.
        AppStartTest.idleUntil(() -> forum.favorites(alice).size() == 1 && !shows(collection, "第二帖"));
        assertEquals(first.tid, forum.favorites(alice).get(0).tid);
        ListView rows = (ListView) collection.findViewById(R.id.m4399_forums_abslistview_pk_lv);
        // Header and footer views are subtracted, so exactly one favourite row remains.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertTrue(shows(collection, "第一帖"));

        centre.findViewById(R.id.m4399_activity_personal_center_mymedal).performClick();
        MedalWallActivity medals = open(centre, MedalWallActivity.class);
        AppStartTest.idleUntil(() -> shows(medals, "元老勋章"));
        assertTrue(shows(medals, "元老勋章"));
    }
}
