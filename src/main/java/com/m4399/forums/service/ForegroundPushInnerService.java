/*
 * Adds nothing to ForegroundInnerService; every member is inherited unchanged.
 */
package com.m4399.forums.service;

public class ForegroundPushInnerService extends ForegroundInnerService {
}
