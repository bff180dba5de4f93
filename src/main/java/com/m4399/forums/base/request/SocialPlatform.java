/*
 * Lists the two social platforms, qq and weibo.
 */
package com.m4399.forums.base.request;

/**
 * 社交平台
 */
public enum SocialPlatform {
    qq, weibo
}
