package com.m4399.forums.controllers.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.settings.FeedBackActivity;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.views.PicturePanelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import server.ForumData;

/** Two pictures picked through the chooser and the gallery go back to the screen that asked for them. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class ChoosePictureActivityTest {

    /** The phone's photos, as the media store lists them (newest first). */
    private static List<String> photos() throws Exception {
        List<String> paths = new ArrayList<>();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0xFF0000);
            File file = new File(dir, "photo" + i + ".png");
            ImageIO.write(image, "png", file);
            paths.add(file.getPath());
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String path : paths) {
                    cursor.addRow(new Object[] {projection[0].equals(MediaStore.Images.Media.DATA) ? path : "Camera"});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return paths;
    }

    /** Builds the screen of a started intent, whichever (plain or Compat) the router chose. */
    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent, Class<? extends Activity> expected) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        assertTrue(cls.getName(), expected.isAssignableFrom(cls));
        return Robolectric.buildActivity(cls, parceled(intent)).setup().get();
    }

    /** An intent as the other screen receives it: a copy, as Android passes it between screens. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** A finished screen's result handed to the screen that started it, as Android would. */
    private static void returnResult(Activity from, Intent request, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), parceled(shadowOf(from).getResultIntent()));
    }

    @Test
    public void twoPicturesPickedThroughChooserAndGalleryReachTheFeedback() throws Exception {
        LoginSteps.user("picker", "pw123456");
        Activity home = AppStartTest.startToHome();
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.settingsPath, home, true);
        Activity settings = Robolectric.buildActivity(com.m4399.forums.controllers.settings.SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.m4399_activity_settings_login_ll).performClick();
        LoginSteps.login(settings, "picker", "pw123456");
        List<String> photos = photos();
        settings.findViewById(R.id.m4399_activity_settings_feedback_ll).performClick();
        FeedBackActivity feedback = (FeedBackActivity) build(shadowOf(settings).getNextStartedActivity(), FeedBackActivity.class);

        // the panel's add button offers the album
        feedback.findViewById(R.id.m4399_view_add_picture_layout_add_imv).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.m4399_context_dialog_layout_item_list);
        AppStartTest.idleUntil(() -> menu.getChildCount() > 0);
        assertNotNull(AppStartTest.findText(menu.getChildAt(0), "从相册选择"));
        menu.performItemClick(menu.getChildAt(0), 0, menu.getAdapter().getItemId(0));
        AppStartTest.idleUntil(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        Intent toChooser = shadowOf(feedback).getNextStartedActivity();
        ChoosePictureActivity chooser = (ChoosePictureActivity) build(toChooser, ChoosePictureActivity.class);
        GridView grid = (GridView) chooser.findViewById(R.id.m4399_activity_choose_picture_gv);
        AppStartTest.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals(3, grid.getChildCount());

        // the first picked by its check mark, the third in the gallery
        grid.getChildAt(0).findViewById(R.id.m4399_view_check_num_fl).performClick();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent toGallery = shadowOf(chooser).getNextStartedActivity();
        PictureGalleryActivity gallery = (PictureGalleryActivity) build(toGallery, PictureGalleryActivity.class);
        gallery.findViewById(R.id.m4399_view_pic_gallery_title_checknum_tv).performClick();
        gallery.findViewById(R.id.m4399_activity_choose_picture_done_ll).performClick();
        returnResult(gallery, toGallery, chooser);
        returnResult(chooser, toChooser, feedback);

        PicturePanelView panel = (PicturePanelView) feedback.findViewById(R.id.m4399_activity_feedback_ppv);
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), Arrays.asList(panel.getPicturePaths().get(0).getPath(), panel.getPicturePaths().get(1).getPath()));

        // sent with the feedback, the two pictures reach the server
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_edt)).setText("附上两张截图，请看看。");
        ((EditText) feedback.findViewById(R.id.m4399_activity_feedback_qq_edt)).setText("12345678");
        feedback.findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
        AppStartTest.idleUntil(feedback::isFinishing);
        List<ForumData.Record> sent = TestForumsApplication.server().state().forum().records("opinion");
        assertEquals(1, sent.size());
        String[] pictures = sent.get(0).fields.get("pictures").split(",");
        assertEquals(2, pictures.length);
        for (String picture : pictures) {
            assertTrue(TestForumsApplication.server().state().forum().file(picture.substring(picture.lastIndexOf('/') + 1)).length > 0);
        }
    }
}
