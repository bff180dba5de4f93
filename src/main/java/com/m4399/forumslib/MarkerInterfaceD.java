/*
 * Declares no methods, so implementing it only adds a type.
 */
package com.m4399.forumslib;

public interface MarkerInterfaceD {
}
