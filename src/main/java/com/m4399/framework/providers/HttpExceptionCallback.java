/*
 * One method; returning null leaves the original exception in effect.
 */
package com.m4399.framework.providers;

/**
 * 请求异常时的处理：返回非空文本时，以该文本作为响应内容代替异常
 */
public interface HttpExceptionCallback {

    String onPreException(Exception e);
}
