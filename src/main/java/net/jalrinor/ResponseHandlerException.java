/*
 * IOException subtype that carries a ResponseHandler; RetryPolicy.filter always accepts it.
 */
package net.jalrinor;

import net.melsatia.ResponseHandler;

public class ResponseHandlerException extends ResponseHandlerIOException {
    public ResponseHandlerException(ResponseHandler responseHandler, String detailMessage) {
        super(responseHandler, detailMessage);
    }
}
