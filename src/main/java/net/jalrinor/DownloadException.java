/*
 * Root of the unchecked download exception family. Because it extends RuntimeException, methods
 * may throw any subtype without declaring it, and its fillInStackTrace override makes every
 * instance cheap to build.
 */
package net.jalrinor;

public class DownloadException extends RuntimeException {

	public DownloadException() {
        super();
    }

    /**
     * Create an instance with a specific detail message.
     * @param detailMessage The specific detail message.
     */
    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create an instance with a specific detail message and cause.
     * @param detailMessage The specific detail message.
     * @param throwable The cause for this failure.
     */
    public DownloadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Create an instance with an arbitrary cause and no detail message.  The detail message will
     * be set from {@code throwable}.
     * @param throwable The cause for this failure.
     */
    public DownloadException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Overrides {@code fillInStackTrace()}. Skips actually
     * filling in the trace, making these exceptions somewhat cheaper to create
     * than first-class ones.
     *
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // Returning this without calling super means getStackTrace stays empty for this class and
        // all subclasses, so logs show only the type, message and cause.
        return this;
    }
}
