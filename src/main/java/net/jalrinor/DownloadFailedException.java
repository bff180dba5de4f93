/*
 * Unchecked DownloadException subtype for a failed download; its constructors forward message and
 * cause unchanged to the parent.
 */
package net.jalrinor;

/**
 * Carries no stack trace because the parent skips filling it in, so handlers rely on the class and
 * detail message.
 */
public class DownloadFailedException extends DownloadException {

	/**
	 * Message and cause stay unset.
	 */
	public DownloadFailedException() {
		super();
	}

    /**
     * Create an instance with a specific detail message.
     * @param detailMessage The specific detail message.
     */
    public DownloadFailedException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create an instance with a specific detail message and cause.
     * @param detailMessage The specific detail message.
     * @param throwable The cause for this failure.
     */
    public DownloadFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Create an instance with an arbitrary cause and no detail message.  The detail message will
     * be set from {@code throwable}.
     * @param throwable The cause for this failure.
     */
    public DownloadFailedException(Throwable throwable) {
        super(throwable);
    }
}
