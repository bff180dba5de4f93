/*
 * Unchecked exception with a detail message; getMessage returns the cause field's message when
 * that field is non-null and the detail message otherwise.
 */
package com.m4399.forumslib.exception;

public class ForumsException extends RuntimeException {

    private static final long serialVersionUID = 7835739529825903623L;

    private final Exception cause = null;

    public ForumsException(String detailMessage) {
        super(detailMessage);
    }


    @Override
    public String getMessage() {
        return cause == null ? super.getMessage() : cause.getMessage();
    }

}
