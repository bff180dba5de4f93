/*
 * Checked IOException subtype, unlike the unchecked Download exceptions in this package, so
 * methods that throw it must declare or catch it. It does not override fillInStackTrace, so each
 * instance records a full stack trace.
 */
package net.jalrinor;

import java.io.IOException;

/**
 * Adds no fields or behaviour; its only role is a distinct type that catch blocks can match before
 * a general IOException.
 */
public class HttpIOException extends IOException {

    /**
     * Constructs a new {@code IOException} with the current stack trace,
     * the specified detail message and the specified cause.
     *
     * @param message   the detail message for this exception.
     * @param cause     the cause of this exception, may be {@code null}.
     */
    public HttpIOException(String message, Throwable cause) {
        super(message,cause);
    }

    /**
     * Constructs a new {@code IOException} with the current stack trace
     * and the specified detail message.
     *
     * @param message   the detail message for this exception.
     */
    public HttpIOException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code IOException} with the current stack trace
     * and the specified cause.
     *
     * @param cause     the cause of this exception, may be {@code null}.
     */
    public HttpIOException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new {@code IOException} with the current stack trace and no
     * detail message.
     */
    public HttpIOException() {
        super();
    }
}
