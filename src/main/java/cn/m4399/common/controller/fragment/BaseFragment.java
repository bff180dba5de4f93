/*
 * Base class for the SDK screens. The host wires in itself and the previous fragment before adding
 * the fragment, and onCreate makes the subclass read its arguments.
 */
package cn.m4399.common.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.m4399.common.controller.FragmentHost;

/**
 * Base of the SDK screens. The host activity sets itself as host before the fragment is added, and
 * hands over the fragment that was visible before, so a screen can go back to it.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentHost host;
    protected View rootView;
    protected Bundle arguments;
    protected int schemaType;

    /**
     * The fragment that was visible when this one was shown; the network error screen shows it
     * again on retry.
     */
    protected BaseFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments runs here, before onCreateView, so the fields it fills are ready when the
        // views are built.
        readArguments();
    }

    public void setHost(FragmentHost host) {
        this.host = host;
    }

    public void setPreviousFragment(BaseFragment fragment) {
        this.webFragment = fragment;
    }

    /**
     * Whether the back key may leave this screen.
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * Told by the host before it goes back from this screen.
     */
    public void onBackPressed() {
    }

    /**
     * Called once from onCreate; getArguments can return null when the fragment was created
     * without a bundle, so implementations must allow for that.
     */
    protected abstract void readArguments();
}
