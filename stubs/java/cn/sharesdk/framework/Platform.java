package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform: sharing services can't be had here. The client is never
 * valid or authorized, and share/showUser report an error to the listener, if one is set.
 */
public class Platform {

    /** Share type for a web page (the value only has to be distinct here). */
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_SHARE = 2;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        reportUnavailable(ACTION_USER_INFO);
    }

    public void share(ShareParams params) {
        reportUnavailable(ACTION_SHARE);
    }

    /**
     * onError is called at once, on the caller's thread and before showUser or share returns,
     * where ShareSDK reports results later from its own thread.
     */
    private void reportUnavailable(int action) {
        if (listener != null) {
            listener.onError(this, action,
                    new UnsupportedOperationException("ShareSDK is not available: " + name));
        }
    }

    /** What to share; nothing is shared here, so the values are dropped. */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }

        public void setShareType(int shareType) {
        }

        public void setCustomFlag(String... flags) {
        }
    }
}
