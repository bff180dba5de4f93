package com.m4399.forums.base.request;

/**
 * Pairs yes and no with the numbers 1 and 0.
 */
public enum YesNoFlag {
    YES(1), NO(0);

    public int getValue() {
        return value;
    }

    private int value;

    YesNoFlag(int value) {
        this.value = value;
    }
}
