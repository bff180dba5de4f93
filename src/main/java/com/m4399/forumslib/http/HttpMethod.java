/*
 * HTTP verbs an ApiRequest subclass chooses through getMethod.
 */
package com.m4399.forumslib.http;

public enum HttpMethod {
    GET, POST
}
