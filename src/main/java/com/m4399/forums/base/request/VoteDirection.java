package com.m4399.forums.base.request;

/**
 * Pairs each vote direction with a number: UP is 0 and DOWN is 1.
 */
public enum VoteDirection {
    UP(0), DOWN(1);

    public int getValue() {
        return value;
    }

    private int value;

    VoteDirection(int value) {
        this.value = value;
    }
}
