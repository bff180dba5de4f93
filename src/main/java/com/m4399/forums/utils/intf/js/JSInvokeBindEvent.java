/*
 * Receives an event type and the script function to register for it.
 */
package com.m4399.forums.utils.intf.js;

public interface JSInvokeBindEvent {
    void onBindEvent(String eventType, String functionName);
}
