/*
 * Stand-in for ActionBar-PullToRefresh's Options: the pull distance needed for a refresh, as a
 * fraction of the layout's height (Options.create().scrollDistance(f).build()).
 */
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /** Fraction of the PullToRefreshLayout's height a pull must travel to start a refresh. */
    public final float scrollDistance;

    private Options(float scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private float scrollDistance = 0.5f;

        Builder() {
        }

        public Builder scrollDistance(float scrollDistance) {
            this.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return new Options(scrollDistance);
        }
    }
}
