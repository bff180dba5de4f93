/*
 * Contract for objects that report emptiness and clear their data; ApiRequest calls clear before
 * caching a new result.
 */
package com.m4399.forumslib.http;

public interface Resettable {

    boolean isEmpty();

    void clear();
}
