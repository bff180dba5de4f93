/*
 * Unchecked DownloadException subtype for storage errors in a download; all four constructors
 * delegate directly to the matching parent constructor.
 */
package net.jalrinor;

/**
 * Inherits the parent's override that records no stack trace, keeping construction cheap.
 */
public class DownloadStorageException extends DownloadException {

	/**
	 * Constructs with no message and no cause.
	 */
	public DownloadStorageException() {
		super();
	}

    /**
     * Create an instance with a specific detail message.
     * @param detailMessage The specific detail message.
     */
    public DownloadStorageException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create an instance with a specific detail message and cause.
     * @param detailMessage The specific detail message.
     * @param throwable The cause for this failure.
     */
    public DownloadStorageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Create an instance with an arbitrary cause and no detail message.  The detail message will
     * be set from {@code throwable}.
     * @param throwable The cause for this failure.
     */
    public DownloadStorageException(Throwable throwable) {
        super(throwable);
    }
}
