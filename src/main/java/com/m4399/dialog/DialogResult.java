/*
 * The outcome that showDialog returns to its caller.
 */
package com.m4399.dialog;

public enum DialogResult {
    OK, Cancel
}
