/*
 * Separate unchecked DownloadException subtype so catch blocks can single out file-related
 * download errors; every constructor simply passes its arguments up.
 */
package net.jalrinor;

/**
 * Like its siblings, it inherits the no-op fillInStackTrace, so instances record no frames.
 */
public class DownloadFileException extends DownloadException {

	/**
	 * Creates an instance with neither message nor cause.
	 */
	public DownloadFileException() {
		super();
	}

    /**
     * Create an instance with a specific detail message.
     * @param detailMessage The specific detail message.
     */
    public DownloadFileException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create an instance with a specific detail message and cause.
     * @param detailMessage The specific detail message.
     * @param throwable The cause for this failure.
     */
    public DownloadFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Create an instance with an arbitrary cause and no detail message.  The detail message will
     * be set from {@code throwable}.
     * @param throwable The cause for this failure.
     */
    public DownloadFileException(Throwable throwable) {
        super(throwable);
    }
}
