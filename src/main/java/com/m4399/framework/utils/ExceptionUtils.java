/*
 * Two static helpers: one rethrows any Throwable without a checked declaration, and the other
 * renders a stack trace as text.
 */
package com.m4399.framework.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具
 */
public class ExceptionUtils {

    /**
     * 抛出异常本身；受检异常包装成RuntimeException抛出
     */
    public static void throwActualException(Throwable e) {
        // Unchecked exceptions and Errors are rethrown unchanged, keeping their type; only checked
        // ones are wrapped, with the original as cause.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        if (e instanceof Error) {
            throw (Error) e;
        }
        throw new RuntimeException(e);
    }

    /**
     * 异常堆栈文本，throwable为null时返回""
     */
    public static String buildStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Closing pw flushes its buffer into sw before the text is read.
        pw.close();
        return sw.toString();
    }
}
