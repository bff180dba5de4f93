/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh: the setup wizard that tells a
 * PullToRefreshLayout which children can be pulled, whom to tell and how far a pull must go.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        // The activity is ignored here. The library's wizard keeps it, because the pull header is
        // shown in that activity's window.
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private int[] viewIds;
        private View[] views;
        private OnRefreshListener listener;
        private Options options;

        SetupWizard() {
        }

        /** The pullable children, by view id (looked up in the layout). */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            this.viewIds = viewIds;
            return this;
        }

        /** The pullable children themselves. */
        public SetupWizard theseChildrenArePullable(View... views) {
            this.views = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /** Applies the settings; with no pullable children given, every direct child is pullable. */
        public void setup(PullToRefreshLayout layout) {
            layout.applyPullToRefreshSetup(viewIds, views, listener,
                    options != null ? options : Options.create().build());
        }
    }
}
