/*
 * IOException subtype thrown by HttpsRedirector.checkKidnap once a hijacked task has been
 * rewritten.
 */
package app.download.redirect;

import java.io.IOException;

/**
 * 重定向异常
 */
public class RedirectException extends IOException {
    public RedirectException(String message) {
        super(message);
    }
}
