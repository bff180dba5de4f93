/*
 * Checked IOException that keeps the ResponseHandler passed by the thrower, so a catcher can call
 * cancel or deleteFile on it.
 */
package net.jalrinor;

import java.io.IOException;

import net.melsatia.ResponseHandler;

public class ResponseHandlerIOException extends IOException {
    private ResponseHandler responseHandler;

    public ResponseHandlerIOException(ResponseHandler responseHandler, String detailMessage) {
        super(detailMessage);
        this.responseHandler = responseHandler;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }
}
