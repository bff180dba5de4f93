package com.m4399.forumslib.http;

/**
 * Selects which base address a request's path is resolved against.
 */
public enum HostType {
    /** 服务器 */
    SERVER_HOST,
    /** 自定义url */
    CUSTOM_URL,
    /** 游戏服务器 */
    GAME_HOST
}
