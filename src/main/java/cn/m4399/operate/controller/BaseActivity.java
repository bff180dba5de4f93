/*
 * Hosts the login flow's fragments in one container view and swaps them through showFragment,
 * which reads a bit-flag word to decide whether to clear the back stack, add to it and animate.
 * onCreate asks the subclass for the layout, fixes the orientation from the operate config,
 * resolves the container id and then picks the first fragment. When the network is down that
 * fragment is the schema-4 one; otherwise the subclass builds it from the intent's "schema" extra.
 * Back presses are swallowed while the current fragment is not cancelable; otherwise they reach
 * the visible fragment and then pop the stack or finish the activity.
 */
package cn.m4399.operate.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.util.SystemUtil;
import cn.m4399.common.controller.FragmentHost;
import cn.m4399.common.controller.Schema;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.operate.OperateCenter;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements FragmentHost {
    /**
     * Static, so every instance shares the id resolved by the latest onCreate; showFragment needs
     * onCreate to have run first.
     */
    private static int containerId;

    private int pendingFlags;
    private boolean resumed;

    private BaseFragment currentFragment;
    private BaseFragment pendingFragment;

    @Override
    public void showFragment(BaseFragment fragment, int flags) {
        // Updated even when the request is only stored as pending, so onBackPressed checks
        // cancelability against the newest requested fragment.
        currentFragment = fragment;
        // A null fragment, or a host whose resumed flag is set, stores the request and flags in
        // the pending fields instead of committing a transaction.
        if (fragment == null || resumed) {
            pendingFragment = fragment;
            pendingFlags = flags;
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The fragment visible now is recorded as the new one's predecessor before it gets
            // replaced.
            BaseFragment baseFragment = (BaseFragment) findVisibleFragment();
            if (baseFragment != null) {
                fragment.setPreviousFragment(baseFragment);
            }

            // Flag bit 1 pops once for each entry counted at the start, e.g. three entries give
            // three pops.
            if (shouldClearBackStack(flags)) {
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(shouldAnimate(flags) ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : 0);
            fragment.setHost(this);
            ft.replace(containerId, fragment);
            if (shouldAddToBackStack(flags)) {
                // The current time names the entry, so each back stack entry gets its own name.
                ft.addToBackStack(String.valueOf(System.currentTimeMillis()));
            }
            try {
                // commitAllowingStateLoss lets the replace go through even after state was saved;
                // if it still throws, the activity finishes rather than keep an empty container.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void dismiss() {
        finish();
        pendingFragment = null;
        currentFragment = null;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing here, so neither the fragment nor the back stack sees it.
        if (currentFragment != null && !currentFragment.isCancelable()) {
            return;
        }

        BaseFragment baseFragment = (BaseFragment) findVisibleFragment();
        if (baseFragment != null) {
            // The visible fragment hears about Back first, but it cannot stop the pop or finish
            // that follows.
            baseFragment.onBackPressed();
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView();

        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        containerId = ResourceUtil.getId("fragment_container");

        // With no network the type-4 schema is used whatever the intent asked for, still with the
        // intent extras as arguments.
        if (!SystemUtil.isNetworkAvailable()) {
            BaseFragment fragment = createFragment(new FragmentSchema(4));
            fragment.setArguments(getIntent().getExtras());

            showFragment(fragment, 0);
            return;
        }

        // With no "schema" extra no fragment is added and the container stays empty.
        if (getSchema() != null) {
            BaseFragment fragment = createFragment(getSchema());
            fragment.setArguments(getIntent().getExtras());

            showFragment(fragment, 0);
            return;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    private Schema getSchema() {
        return (Schema) getIntent().getSerializableExtra("schema");
    }

    /**
     * Flag bits: 1 clears the back stack, 2 adds to it, 4 animates; e.g. 6 adds and animates
     * without clearing, while 0 (used by onCreate) does none.
     */
    private boolean shouldClearBackStack(int flags) {
        return (flags & 1) > 0;
    }

    private boolean shouldAddToBackStack(int flags) {
        return (flags & 2) > 0;
    }

    private boolean shouldAnimate(int flags) {
        return (flags & 4) > 0;
    }

    /**
     * Returns the first non-null fragment that reports isVisible, or null when the manager lists
     * none.
     */
    private Fragment findVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Runs in onCreate before the container id is looked up, so the layout it sets must contain
     * fragment_container.
     */
    protected abstract void setupContentView();

    /**
     * onCreate passes either the intent's schema or a type-4 schema built for the offline case.
     */
    protected abstract BaseFragment createFragment(Schema schema);
}
