package download.retry;

/**
 * An interface that must be implemented to provide a retry policy.
 */
public interface RetryPolicy {

    /**
     * Decides whether a failed request should be retried.
     *
     * @param t Result of the error condition
     * @param executionNum the nth retries
     * @return true to retry the request
     */
    boolean retryRequest(Exception t, int executionNum);
}
