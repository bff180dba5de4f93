/*
 * Named server environments, each with a lowercase string value that toString returns. fromValue
 * compares that string ignoring case and falls back to OTHER for unknown input or null, so
 * "Online" gives ONLINE.
 */
package com.m4399.forumslib.model;

public enum HttpEnvironment {
    T2("t2"), T1("t1"), OTAPP("otapp"), ONLINE("online"),
    IP("ip"), OTHER("");
    private String value;

    HttpEnvironment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }

    static public HttpEnvironment fromValue(String value) {
        HttpEnvironment[] envs = values();
        for (HttpEnvironment env : envs) {
            if (env.getValue().equalsIgnoreCase(value)) {
                return env;
            }
        }
        return OTHER;
    }
}
