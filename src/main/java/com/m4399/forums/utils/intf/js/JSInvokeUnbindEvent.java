/*
 * Receives an event type and the script function to unregister from it.
 */
package com.m4399.forums.utils.intf.js;

public interface JSInvokeUnbindEvent {
    void onUnbindEvent(String eventType, String functionName);
}
