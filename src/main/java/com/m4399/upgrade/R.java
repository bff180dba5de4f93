package com.m4399.upgrade;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int no_free_space = 2131689959;

        private string() {
        }
    }
}
