/*
 * Steps that several screen tests share, built on Robolectric shadows. start and open take the
 * intent a screen has just started, pass it through a Parcel and build the target activity.
 * settle, choose and centre wait through AppStartTest.idleUntil. Several steps read private fields
 * of the app and its HTTP libraries by reflection (the loopj clients' pools, the framework's
 * OkHttp dispatcher, the centre's userInfoProvider), so they depend on those field names. photos
 * registers an in-memory ContentProvider under the media store's authority, so the app's album
 * queries list pictures written to disk.
 */
package com.m4399.forums;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.personal.PersonalCenterActivity;
import com.m4399.forums.controllers.settings.SettingsActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.forumslib.utils.AsyncHttpUploadImageClientUtil;
import com.m4399.framework.net.HttpRequestHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ForumData;

/**
 * Steps the screens' tests share: the next screen opened as Android opens it, what a screen or a
 * list shows, taps on rows and dialogs, the last toast, the personal centre and its settings, the
 * phone's photo album, and a wait until the app's requests are answered.
 */
public final class ScreenSteps {

    private ScreenSteps() {
    }

    /** The stand-in server's forum data. */
    public static ForumData forum() {
        return TestForumsApplication.server().state().forum();
    }

    /** Builds the screen that {@code caller} has just started, after checking which it is; its controller. */
    public static <T extends Activity> ActivityController<T> start(Activity caller, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call takes
        // the next one; if nothing was started, intent is null and getComponent throws.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the returned
        // screen has already run its start-up requests.
        return Robolectric.buildActivity(screen, parcelled(intent)).setup();
    }

    /** Builds the screen that {@code caller} has just started, after checking which it is. */
    public static <T extends Activity> T open(Activity caller, Class<T> screen) {
        return start(caller, screen).get();
    }

    /** The intent as the other screen gets it: Android passes it through a Parcel. */
    public static Intent parcelled(Intent intent) {
        // The parcel is rewound to position 0 before reading, and it is recycled in finally even
        // if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Lets the main looper run until the app's requests (its two loopj clients and the framework's
     * OkHttp client) are answered and handled, and all stays quiet a while.
     */
    public static void settle() throws InterruptedException {
        int[] quiet = {0};
        // quiet[0] counts checks in a row with no request pending and the main looper idle; any
        // busy check resets it to 0, so settle returns only after six quiet checks in a row (the
        // count must exceed 5). The one-element array lets the lambda keep the count between
        // calls.
        AppStartTest.idleUntil(() -> (quiet[0] = !requestsPending() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) > 5);
    }

    /** True while one of the app's HTTP clients still has a request sent or queued. */
    static boolean requestsPending() {
        ThreadPoolExecutor requests = pool(AsyncHttpClientUtil.getInstance());
        ThreadPoolExecutor uploads = pool(AsyncHttpUploadImageClientUtil.getInstance());
        Dispatcher framework = ReflectionHelpers.getField(HttpRequestHelper.getInstance(), "mDispatcher");
        // A loopj pool is busy while its completed count trails its task count; the OkHttp
        // dispatcher is busy while it has running or queued calls.
        return requests.getCompletedTaskCount() != requests.getTaskCount() || uploads.getCompletedTaskCount() != uploads.getTaskCount()
                || framework.runningCallsCount() != 0 || framework.queuedCallsCount() != 0;
    }

    private static ThreadPoolExecutor pool(AsyncHttpClientUtil util) {
        // Reads the loopj client from the util's private "client" field and casts its thread pool
        // to ThreadPoolExecutor to read the task counts.
        return (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getField(util, "client").getThreadPool();
    }

    /** The text of the last toast shown, or null. */
    public static String toast() {
        // The latest toast's view is cast to TextView, so a toast whose view is of another type
        // fails the cast.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The first visible text view under {@code root} whose text contains {@code part}, or null. */
    public static View find(View root, String part) {
        // Only the view's own visibility is checked, and a hidden view hides its whole subtree
        // from the search, so a visible child of a hidden parent is never found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return root;
        }
        // Depth-first, with children in order, so the first match in layout order wins; the loop
        // condition doubles as the ViewGroup check, so a leaf ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * True when some visible text view anywhere in the screen's window contains part.
     */
    public static boolean shows(Activity screen, String part) {
        return find(screen.getWindow().getDecorView(), part) != null;
    }

    /** The index of the first row of the list (as its adapter binds it) that shows the text, or -1. */
    public static int position(AbsListView list, String text) {
        // Each row is bound afresh with no convertView, so every adapter item is searched,
        // including rows scrolled off screen, not only the attached children.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (find(adapter.getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The first row of the list that shows the text, or null. */
    public static View rowShowing(AbsListView list, String text) {
        int position = position(list, text);
        // Returns a freshly bound view, not the one attached to the list, so it can be read but
        // tapping it does not go through the list.
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of a list under {@code root} that shows {@code text}, or the view itself outside a list. */
    public static void tapRow(View root, String text) {
        // When nothing matches, find returns null and tap throws a NullPointerException.
        tap(find(root, text));
    }

    /** Taps the item of the dialog on screen that shows exactly {@code text}, once it shows. */
    public static void choose(String text) throws InterruptedException {
        // Waits until a dialog exists and shows the exact text, then looks the text up again
        // because the lambda keeps no result.
        AppStartTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        tap(AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static void tap(View view) {
        // Walks up from the view; if an ancestor sits directly in a ListView, the tap becomes
        // performItemClick on that row so the list's item listener fires as a real tap would. Rows
        // of other AbsListView types are not matched, and those taps fall through to performClick
        // on the view.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof ListView) {
                ListView list = (ListView) row.getParent();
                // getPositionForView works only for a row attached to the list, which holds here
                // because the row was reached by walking up from a view on screen.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The personal centre from the home screen's 我的 (logged in), once it has loaded the user's details. */
    public static PersonalCenterActivity centre(MainActivity home) throws InterruptedException {
        shadowOf(home).clickMenuItem(R.id.m4399_menu_main_personal);
        PersonalCenterActivity centre = open(home, PersonalCenterActivity.class);
        // The centre loads the user's details through its userInfoProvider request; waiting for
        // isLoaded makes sure the returned screen shows them.
        ApiRequest detail = ReflectionHelpers.getField(centre, "userInfoProvider");
        AppStartTest.idleUntil(detail::isLoaded);
        return centre;
    }

    /** The settings, as a user opens them: the home screen's 我的, then the centre's 设置. */
    public static SettingsActivity openSettings(MainActivity home) throws InterruptedException {
        PersonalCenterActivity centre = centre(home);
        centre.findViewById(R.id.m4399_activity_personal_center_mysettings_tv).performClick();
        return open(centre, SettingsActivity.class);
    }

    /** Writes small pictures (named) in the phone's camera folder and lists them in its album; their paths. */
    public static List<String> photos(String... names) throws IOException {
        List<String> paths = new ArrayList<>();
        // The pictures go in a DCIM folder under the app's external files directory, created if
        // missing.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            // Each 40 by 30 picture gets one red pixel at (i, i), so the pictures differ; the
            // second has it at (1, 1). From the 31st name on, setRGB is out of bounds and throws.
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0xFF0000);
            File file = new File(dir, names[i]);
            ImageIO.write(image, "png", file);
            paths.add(file.getPath());
        }
        // Registers Album under MediaStore's authority, so the app's media store queries reach it;
        // a later call registers a new list.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album(paths));
        return paths;
    }

    /** The phone's photo album as the media store answers it: the pictures in one folder. */
    private static final class Album extends ContentProvider {
        private final List<String> paths;

        Album(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row per path for any uri, selection or sort order. Only the first projected
            // column is filled: the path when it is DATA, otherwise "Camera", so every picture
            // shows up in a single folder. The projection must be non-null and have exactly one
            // column, or building or filling the cursor fails.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] {MediaStore.Images.Media.DATA.equals(projection[0]) ? path : "Camera"});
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
    }
}
