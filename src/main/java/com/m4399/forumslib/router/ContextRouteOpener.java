/*
 * RouteOpener subtype that adds no methods of its own.
 */
package com.m4399.forumslib.router;

public interface ContextRouteOpener extends RouteOpener {
}
