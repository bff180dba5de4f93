/*
 * Helpers for the group tests: logging in and switching to the groups tab, finding a list screen's
 * list view, and reading what each row shows. To read a row, the helpers ask the list's adapter to
 * bind a fresh view for that position and then walk its visible text views. rows builds on row and
 * collect, and gridNames keeps the first text of each grid cell. Rows are read from the adapter,
 * not from what the list has laid out on screen, so off-screen rows count too.
 */
package com.m4399.forums.controllers.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/** Steps the groups' tests share: the groups tab logged in, what a list shows. */
public final class GroupSteps {

    /**
     * Only static helpers, so no instances.
     */
    private GroupSteps() {
    }

    /** Starts the app logged in ({@link LoginSteps#homeLoggedIn}) and shows the groups tab; the home screen. */
    public static MainActivity homeLoggedIn(String username, String password) throws InterruptedException {
        MainActivity main = LoginSteps.homeLoggedIn(username, password);
        // The tab is found by its label text and clicked on the returned home screen; callers wait
        // for the tab's loads themselves.
        AppStartTest.findText(main.getWindow().getDecorView(), "圈子").performClick();
        return main;
    }

    /** A list screen's list view. */
    public static AbsListView list(ForumsCommonListActivity screen) {
        return ((ForumsAbsListViewWrapper) screen.findViewById(R.id.m4399_common_abslistview_lv)).getAbsListView();
    }

    /** The visible texts of each row of a list, as its adapter binds them (headers included). */
    public static List<List<String>> rows(AbsListView list) {
        List<List<String>> rows = new ArrayList<>();
        // The count is read from the adapter on every pass, so a list that grows between calls is
        // read at its current size.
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
            // A cell's name is its first visible text; a cell with no visible text would make
            // get(0) throw.
            names.add(cell.get(0));
        }
        return names;
    }

    /** Row {@code i} as the adapter binds it. */
    public static View row(AbsListView list, int i) {
        // Passing no view to reuse makes the adapter build a new row each time, detached from the
        // list; clicks on it reach the listeners the adapter set on that new view.
        return list.getAdapter().getView(i, null, list);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with everything under it, so the texts of a
        // collapsed part never show up.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are taken depth first in child order; for example, a row holding a name text and a
        // ViewGroup with a count text yields [name, count].
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
