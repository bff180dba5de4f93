package com.m4399.forums.controllers.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Steps the groups' tests share: the groups tab logged in, the next screen opened, what a list shows. */
public final class GroupSteps {

    private GroupSteps() {
    }

    /** Starts the app, opens the groups tab and logs in through its 登录 button; the home screen. */
    public static MainActivity homeLoggedIn(String username, String password) throws InterruptedException {
        LoginSteps.user(username, password);
        MainActivity main = AppStartTest.startToHome();
        AppStartTest.findText(main.getWindow().getDecorView(), "圈子").performClick();
        main.findViewById(R.id.m4399_fragment_main_group_havent_login_ll)
                .findViewById(R.id.m4399_view_havnt_logined_login_btn).performClick();
        LoginSteps.login(main, username, password);
        return main;
    }

    /** Builds the screen that {@code caller} has just started, after checking its class. */
    public static <T extends Activity> T opened(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A list screen's list view. */
    public static AbsListView list(ForumsCommonListActivity screen) {
        return ((ForumsAbsListViewWrapper) screen.findViewById(R.id.m4399_common_abslistview_lv)).getAbsListView();
    }

    /** The visible texts of each row of a list, as its adapter binds them (headers included). */
    public static List<List<String>> rows(AbsListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(row(list, i), texts);
            rows.add(texts);
        }
        return rows;
    }

    /** The names the home screen's grid of groups shows, cell by cell. */
    public static List<String> gridNames(AbsListView grid) {
        List<String> names = new ArrayList<>();
        for (List<String> cell : rows(grid)) {
            names.add(cell.get(0));
        }
        return names;
    }

    /** Row {@code i} as the adapter binds it. */
    public static View row(AbsListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the text in a dialog: its list row, or the view itself. */
    public static void tap(Dialog dialog, String text) throws InterruptedException {
        AppStartTest.idleUntil(() -> AppStartTest.findText(dialog.getWindow().getDecorView(), text) != null);
        View view = AppStartTest.findText(dialog.getWindow().getDecorView(), text);
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof ListView) {
                ListView list = (ListView) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, position);
                return;
            }
        }
        view.performClick();
    }

    /** The index of the first row of a list that shows the text. */
    public static int rowWith(AbsListView list, String text) {
        List<List<String>> rows = GroupSteps.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
