/*
 * Unchecked exception built from a detail message; getMessage gives the cause field's message when
 * that field is non-null and otherwise the detail message.
 */
package com.m4399.forumslib.exception;

public class WrappedRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 3000931621440776289L;

    private final Exception cause = null;

    public WrappedRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getMessage() {
        return cause == null ? super.getMessage() : cause.getMessage();
    }

}
