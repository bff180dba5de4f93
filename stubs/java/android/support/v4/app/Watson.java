/*
 * Stand-in for ActionBarSherlock 4.4.0's android.support.v4.app.Watson, with the same API. The AAR's
 * copy reads FragmentActivity.mFragments and FragmentManagerImpl.mAdded, which support 28 no longer
 * has; this one reaches the fragments through getSupportFragmentManager().getFragments().
 */
package android.support.v4.app;

import android.view.View;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/** Dispatches the Sherlock options menu to the activity and to its fragments that have one. */
public abstract class Watson extends FragmentActivity
        implements OnCreatePanelMenuListener, OnPreparePanelListener, OnMenuItemSelectedListener {

    public interface OnCreateOptionsMenuListener {
        void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    }

    public interface OnPrepareOptionsMenuListener {
        void onPrepareOptionsMenu(Menu menu);
    }

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(MenuItem item);
    }

    private ArrayList<Fragment> mCreatedMenus;

    /** The added fragments whose options menu shows. */
    private List<Fragment> menuFragments() {
        List<Fragment> result = new ArrayList<Fragment>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && !fragment.isHidden() && fragment.hasOptionsMenu()
                    && fragment.isMenuVisible()) {
                result.add(fragment);
            }
        }
        return result;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean result = onCreateOptionsMenu(menu);
        MenuInflater inflater = getSupportMenuInflater();
        ArrayList<Fragment> created = new ArrayList<Fragment>();
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof OnCreateOptionsMenuListener) {
                ((OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, inflater);
                created.add(fragment);
                result = true;
            }
        }
        if (mCreatedMenus != null) {
            for (Fragment fragment : mCreatedMenus) {
                if (!created.contains(fragment)) {
                    fragment.onDestroyOptionsMenu();
                }
            }
        }
        mCreatedMenus = created;
        return result;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean result = onPrepareOptionsMenu(menu);
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof OnPrepareOptionsMenuListener) {
                ((OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        if (onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment fragment : menuFragments()) {
            if (fragment instanceof OnOptionsItemSelectedListener
                    && ((OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onPrepareOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract MenuInflater getSupportMenuInflater();
}
