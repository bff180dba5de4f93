/*
 * Checked exception that carries only a detail message.
 */
package com.m4399.forumslib.exception;

public class ForumException extends Exception {

    private static final long serialVersionUID = 7108639180808264917L;

    public ForumException(String detailMessage) {
        super(detailMessage);
    }
}
