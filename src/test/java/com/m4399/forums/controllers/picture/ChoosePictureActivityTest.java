/*
 * Walks the picture chooser end to end from the feedback screen. The add button's dialog opens the
 * chooser over three stored photos; one is checked in the grid and another in the full-screen
 * gallery, and both results are handed back by hand. Robolectric does not deliver results between
 * these activities, so returnResult does it, and it must run for the gallery before the chooser,
 * because the chooser's result is built from the gallery's. The test then sends the feedback and
 * checks the server kept one opinion record whose pictures are two non-empty uploaded files.
 */
package com.m4399.forums.controllers.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.settings.FeedBackActivity;
import com.m4399.forums.ui.views.PicturePanelView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ForumData;

/** Two pictures picked through the chooser and the gallery go back to the screen that asked for them. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class ChoosePictureActivityTest {

    /** A finished screen's result handed to the screen that started it, as Android would. */
    private static void returnResult(Activity from, Intent request, Activity to) {
        // Only a finished screen has a result to deliver, and this also proves the done tap closed
        // the screen.
        assertTrue(from.isFinishing());
        // request must be the very intent that started from, because receiveResult looks up the
        // pending request by that intent.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), ScreenSteps.parcelled(shadowOf(from).getResultIntent()));
    }

    @Test
    public void twoPicturesPickedThroughChooserAndGalleryReachTheFeedback() throws Exception {
        Activity settings = ScreenSteps.openSettings(LoginSteps.loginFromHome("picker", "pw123456"));
        // The three photos are what the grid must show; their paths are kept for the final
        // comparison.
        List<String> photos = ScreenSteps.photos("photo0.png", "photo1.png", "photo2.png");
        settings.findViewById(R.id.m4399_activity_settings_feedback_ll).performClick();
        FeedBackActivity feedback = ScreenSteps.open(settings, FeedBackActivity.class);

        // the panel's add button offers the album
        feedback.findViewById(R.id.m4399_view_add_picture_layout_add_imv).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.m4399_context_dialog_layout_item_list);
        // The dialog's list fills after the dialog shows, so it is waited on before item 0 is
        // read.
        AppStartTest.idleUntil(() -> menu.getChildCount() > 0);
        assertNotNull(AppStartTest.findText(menu.getChildAt(0), "从相册选择"));
        menu.performItemClick(menu.getChildAt(0), 0, menu.getAdapter().getItemId(0));
        AppStartTest.idleUntil(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        // peek leaves the intent queued for open to use, and keeps it as the request for the later
        // returnResult.
        Intent toChooser = shadowOf(feedback).peekNextStartedActivity();
        ChoosePictureActivity chooser = ScreenSteps.open(feedback, ChoosePictureActivity.class);
        GridView grid = (GridView) chooser.findViewById(R.id.m4399_activity_choose_picture_gv);
        AppStartTest.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals(3, grid.getChildCount());

        // the first picked by its check mark, the third in the gallery
        grid.getChildAt(0).findViewById(R.id.m4399_view_check_num_fl).performClick();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent toGallery = shadowOf(chooser).peekNextStartedActivity();
        PictureGalleryActivity gallery = ScreenSteps.open(chooser, PictureGalleryActivity.class);
        // The check number in the gallery's title picks the photo being shown.
        gallery.findViewById(R.id.m4399_view_pic_gallery_title_checknum_tv).performClick();
        gallery.findViewById(R.id.m4399_activity_choose_picture_done_ll).performClick();
        returnResult(gallery, toGallery, chooser);
        returnResult(chooser, toChooser, feedback);

        PicturePanelView panel = (PicturePanelView) feedback.findViewById(R.id.m4399_activity_feedback_ppv);
        // The panel keeps the pick order: photo 0 from the grid first, photo 2 from the gallery
        // second.
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), Arrays.asList(panel.getPicturePaths().get(0).getPath(), panel.getPicturePaths().get(1).getPath()));

        // sent with the feedback, the two pictures reach the server
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_edt)).setText("附上两张截图，请看看。");
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_qq_edt)).setText("12345678");
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        AppStartTest.idleUntil(feedback::isFinishing);
        List<ForumData.Record> sent = TestForumsApplication.server().state().forum().records("opinion");
        assertEquals(1, sent.size());
        // The pictures field holds URLs separated by commas.
        String[] pictures = sent.get(0).fields.get("pictures").split(",");
        assertEquals(2, pictures.length);
        for (String picture : pictures) {
            // Each URL's last path segment names the file the server stored, which must hold at
            // least one byte.
            assertTrue(TestForumsApplication.server().state().forum().file(picture.substring(picture.lastIndexOf('/') + 1)).length > 0);
        }
    }
}
