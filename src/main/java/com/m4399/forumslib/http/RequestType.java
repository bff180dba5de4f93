/*
 * Kind of request from getRequestType; ApiRequest defaults to Normal.
 */
package com.m4399.forumslib.http;

public enum RequestType {
    Normal, UploadImage
}
