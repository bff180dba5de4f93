/*
 * Supplies an int array of codes through getCodes.
 */
package com.m4399.forumslib.router;

public interface CodeProvider {
    public int[] getCodes();
}
