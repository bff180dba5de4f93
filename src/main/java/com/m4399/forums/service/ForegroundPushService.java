/*
 * Adds nothing to ForegroundService; every member is inherited unchanged.
 */
package com.m4399.forums.service;

public class ForegroundPushService extends ForegroundService {
}
