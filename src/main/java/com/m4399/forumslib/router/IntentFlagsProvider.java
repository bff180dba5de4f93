/*
 * A single-method interface. Callers decide how the returned values are applied.
 */
package com.m4399.forumslib.router;

/**
 * 提供打开路由时加到Intent上的flags
 */
public interface IntentFlagsProvider {
    int[] getFlags();
}
