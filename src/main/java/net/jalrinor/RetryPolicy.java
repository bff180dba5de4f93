/*
 * Decides whether a failure passes the retry filter: null never does, a ResponseHandlerException
 * always does, and any other IOException does only below status 500.
 */
package net.jalrinor;

import java.io.IOException;

public class RetryPolicy {
    public static boolean filter(int statusCode, Throwable exp) {
        if (exp == null) {
            return false;
        }
        // Checked first because it is also an IOException; this test changes the result only when
        // statusCode is 500 or more.
        if (exp instanceof ResponseHandlerException) {
            return true;
        } else if ((exp instanceof IOException)
                && statusCode < 500) {
            return true;
        }
        return false;
    }
}
