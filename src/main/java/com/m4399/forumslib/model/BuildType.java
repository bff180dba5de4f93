/*
 * Kinds of build: a public release or an internal test build.
 */
package com.m4399.forumslib.model;

public enum BuildType {
    /**
     * 公开发布版本
     */
    PUBLIC,
    /**
     * 仅限内部测试使用的版本
     */
    INTERNAL
}
