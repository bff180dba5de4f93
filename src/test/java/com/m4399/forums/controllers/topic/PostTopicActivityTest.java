/*
 * Drives the post screen the way a user does and then checks what the test server stored.
 * homeWithGroup seeds one group, two kinds and one topic, then logs alice in. openPostPage walks
 * from the home list through the group page to the post screen. Each test then fills the fields,
 * taps the post or save menu item and waits for the screen to finish before reading the forum
 * data. The last test builds the screen straight from intents to see which content editor it
 * shows.
 */
package com.m4399.forums.controllers.topic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.group.GroupDetailActivity;
import com.m4399.forums.controllers.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ForumData;
import server.ServerState;

/** Posting a topic from a group (a kind, a photo, the checks, drafts) and editing a posted one from its page. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class PostTopicActivityTest {

    /**
     * Read when the test instance is built, so every test works on the forum of the server its
     * application started.
     */
    private final ForumData forum = TestForumsApplication.server().state().forum();
    private ForumData.Group group;
    private MainActivity main;

    /** alice, a member of 登山 (kinds 游记 and 求助) where she posted 第一帖, logs in from home. */
    private void homeWithGroup() throws Exception {
        ServerState.User alice = LoginSteps.user("alice", TopicSteps.PASSWORD);
        // The kinds are added in this order, so the fixed index 0 below means 游记 and index 1 means
        // 求助.
        group = forum.addGroup("登山");
        forum.addKind(group, "游记");
        forum.addKind(group, "求助");
        forum.join(alice, group);
        // The only topic before a test posts, which is why a refused post leaves the count at 1.
        forum.addTopic(group, alice, "第一帖", "<p>旧的内容</p>");
        main = LoginSteps.homeLoggedIn("alice", TopicSteps.PASSWORD);
    }

    /** Taps the group's name on its topic in the home list, then the group's 发帖. */
    private PostTopicActivity openPostPage() throws Exception {
        AbsListView list = TopicSteps.list(TopicSteps.topicTab(main).getView());
        // Rows fill in after the list loads, so the click waits until 第一帖 has a row on screen.
        AppStartTest.idleUntil(() -> ScreenSteps.rowShowing(list, "第一帖") != null);
        ScreenSteps.rowShowing(list, "第一帖").findViewById(R.id.m4399_activity_group_detail_adapter_item_topic_author_nick_tv).performClick();
        GroupDetailActivity groupPage = ScreenSteps.open(main, GroupDetailActivity.class);
        return TopicSteps.tapMenu(groupPage, R.id.m4399_menu_group_detail_post, PostTopicActivity.class);
    }

    private static EditText edit(Activity page, int id) {
        return (EditText) page.findViewById(id);
    }

    /**
     * Matches the subject exactly and returns an empty list when nothing matches, so a count of 1
     * also rules out duplicate posts.
     */
    private static List<ForumData.Topic> topicsTitled(ForumData forum, ForumData.Group group, String subject) {
        List<ForumData.Topic> found = new ArrayList<>();
        for (ForumData.Topic topic : forum.topics(group)) {
            if (topic.subject.equals(subject)) {
                found.add(topic);
            }
        }
        return found;
    }

    @Test
    public void postsATopicWithAKindAndAPhotoThenASecond() throws Exception {
        homeWithGroup();
        PostTopicActivity page = openPostPage();
        View emotions = page.findViewById(R.id.m4399_activity_post_topic_emotion_panel);
        assertEquals("closed at first", View.GONE, emotions.getVisibility());
        // The emotion panel stays GONE until the face button is tapped.
        page.findViewById(R.id.m4399_activity_post_topic_face_btn).performClick();
        assertEquals(View.VISIBLE, emotions.getVisibility());

        page.findViewById(R.id.m4399_activity_post_topic_sub_section_title_tv).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        ListView kindList = (ListView) kinds.findViewById(R.id.m4399_context_dialog__kindlist_layout_item_list);
        // Clicks position 1, the second kind in the dialog, which the test later checks as
        // group.kinds.get(1).
        kindList.performItemClick(kindList.getAdapter().getView(1, null, kindList), 1, 1);
        edit(page, R.id.m4399_activity_post_topic_title_edt).setText("山顶的照片");
        edit(page, R.id.m4399_activity_post_topic_content_edt).setText("看这张");

        page.findViewById(R.id.m4399_activity_post_topic_photo_btn).performClick();
        // The photo button starts a picker for a result, and 101 is the request code it uses; the
        // same code is handed back below.
        assertEquals(101, shadowOf(page).getNextStartedActivityForResult().requestCode);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "peak.png");
        // Writes a real 40×30 PNG into the cache dir, so the path the fake picker returns points
        // to an image the post can upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picker's answer is a list of paths under this extra, here holding just the one file.
        Intent picked = new Intent().putStringArrayListExtra("intent.extra.picture.selected_urls",
                new ArrayList<>(Collections.singletonList(photo.getPath())));
        page.onActivityResult(101, Activity.RESULT_OK, picked);

        TopicSteps.tapMenu(page, R.id.m4399_menu_do_post_topic, null);
        // Posting runs in the background, so the checks wait until the screen finishes itself.
        AppStartTest.idleUntil(page::isFinishing);
        List<ForumData.Topic> posted = topicsTitled(forum, group, "山顶的照片");
        assertEquals(1, posted.size());
        assertEquals(group.kinds.get(1).id, posted.get(0).kindId);
        assertEquals("看这张", posted.get(0).first.message);
        assertEquals(1, posted.get(0).first.images.size());
        assertEquals("发帖成功", ScreenSteps.toast());
        // After a successful post, the screen opens the new topic's page.
        assertEquals(TopicDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The home list still shows 第一帖, so the same route reaches the post screen again for a
        // post with no kind chosen.
        PostTopicActivity second = openPostPage();
        edit(second, R.id.m4399_activity_post_topic_title_edt).setText("第二帖");
        edit(second, R.id.m4399_activity_post_topic_content_edt).setText("没有图");
        TopicSteps.tapMenu(second, R.id.m4399_menu_do_post_topic, null);
        AppStartTest.idleUntil(second::isFinishing);
        assertEquals(1, topicsTitled(forum, group, "第二帖").size());
        // A post with no kind chosen gets the group's first kind.
        assertEquals(group.kinds.get(0).id, topicsTitled(forum, group, "第二帖").get(0).kindId);
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        homeWithGroup();
        PostTopicActivity page = openPostPage();
        edit(page, R.id.m4399_activity_post_topic_content_edt).setText("没有标题");
        TopicSteps.tapMenu(page, R.id.m4399_menu_do_post_topic, null);
        // The title check runs before anything is sent, so the screen stays open and the server
        // still holds only 第一帖.
        assertEquals("请输入标题", ScreenSteps.toast());
        assertEquals(1, forum.topics(group).size());
    }

    @Test
    public void aDraftIsSavedAndRestored() throws Exception {
        homeWithGroup();
        PostTopicActivity page = openPostPage();
        edit(page, R.id.m4399_activity_post_topic_title_edt).setText("没写完");
        edit(page, R.id.m4399_activity_post_topic_content_edt).setText("下次再写");
        // Back with unsent text asks whether to keep it, and choosing 保存 stores a draft before the
        // screen closes.
        page.onBackPressed();
        ScreenSteps.choose("保存");
        AppStartTest.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());

        PostTopicActivity again = openPostPage();
        // The draft comes back when the next post screen opens, possibly after its first layout,
        // hence the wait.
        AppStartTest.idleUntil(() -> "没写完".equals(edit(again, R.id.m4399_activity_post_topic_title_edt).getText().toString()));
        assertEquals("没写完", edit(again, R.id.m4399_activity_post_topic_title_edt).getText().toString());
        assertEquals("下次再写", edit(again, R.id.m4399_activity_post_topic_content_edt).getText().toString());
    }

    @Test
    public void editingKeepsTheNewTitleAndContent() throws Exception {
        homeWithGroup();
        TopicDetailActivity topicPage = TopicSteps.open(main, TopicSteps.list(TopicSteps.topicTab(main).getView()), "第一帖");
        String url = TopicSteps.pageUrl(topicPage);
        shadowOf(topicPage).clickMenuItem(R.id.m4399_menu_topic_detail_edit);
        // The edit item starts the post screen for a result, and the test builds that screen
        // itself from the same intent.
        Intent intent = shadowOf(topicPage).getNextStartedActivityForResult().intent;
        PostTopicActivity page = Robolectric.buildActivity(PostTopicActivity.class, intent).setup().get();
        EditText title = edit(page, R.id.m4399_activity_post_topic_title_edt);
        // In edit mode the title is filled from the topic, and the content is shown in the rich
        // editor as the stored HTML.
        AppStartTest.idleUntil(() -> "第一帖".equals(title.getText().toString()));
        RichEditor editor = (RichEditor) page.findViewById(R.id.m4399_activity_post_topic_content_wv_edt);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("<p>旧的内容</p>", editor.getHtml());

        title.setText("第一帖（改）");
        // what the editor's page reports as the user types
        ((RichEditor.Bridge) shadowOf(editor).getJavascriptInterface("RichEditorBridge")).onChange("<p>新的内容</p>");
        TopicSteps.tapMenu(page, R.id.m4399_menu_do_save_topic, null);
        AppStartTest.idleUntil(page::isFinishing);
        assertEquals("保存成功", ScreenSteps.toast());
        ForumData.Topic topic = forum.topics(group).get(0);
        assertEquals("第一帖（改）", topic.subject);
        assertEquals("<p>新的内容</p>", topic.first.message);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The post screen was built apart from the topic page, so its result is passed back by
        // hand, with 112 as the request code the topic page expects here.
        topicPage.onActivityResult(112, Activity.RESULT_OK, null);
        // Waits for the topic page to reload its details from the server after the edit.
        AppStartTest.idleUntil(() -> "第一帖（改）".equals(topicPage.postRequest.getThreadDetail().getSubject()));
        // The server's own page for the topic must show the new title and content too.
        String html = TopicSteps.fetch(url);
        assertTrue(html, html.contains("<h1>第一帖（改）</h1>") && html.contains("<p>新的内容</p>"));
    }

    /** New topics are written in the plain field, edits in the rich editor, except on devices that can't run it. */
    @Test
    public void editorChosenForNewAndEditedTopics() {
        // An intent that carries only a group opens the screen for a new topic.
        PostTopicActivity newTopic = Robolectric.buildActivity(PostTopicActivity.class, new Intent()
                .putExtra("intent.extra.group.info", new com.m4399.forums.models.group.GroupDetailInfo())).setup().get();
        assertArrayEquals(new int[] {View.VISIBLE, View.GONE}, editors(newTopic));
        // Carrying the topic-detail extra puts the screen in edit mode.
        Intent edit = new Intent().putExtra("intent.extra.topic.detail.data", 1);
        assertArrayEquals(new int[] {View.GONE, View.VISIBLE}, editors(Robolectric.buildActivity(PostTopicActivity.class, edit).setup().get()));
        // With this model string set, even an edit falls back to the plain field, and the change
        // holds for the rest of this test.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Lenovo A2580");
        assertArrayEquals(new int[] {View.VISIBLE, View.GONE}, editors(Robolectric.buildActivity(PostTopicActivity.class, edit).setup().get()));
    }

    /** The visibility of the plain field and of the rich editor. */
    private static int[] editors(PostTopicActivity page) {
        // The order is plain field first, rich editor second, the same order as the expected
        // arrays above.
        return new int[] {page.findViewById(R.id.m4399_activity_post_topic_content_edt).getVisibility(),
                page.findViewById(R.id.m4399_activity_post_topic_content_wv_edt).getVisibility()};
    }
}
