/*
 * Marker interface with no methods; SignAnimationView implements it.
 */
package com.m4399.forums.ui.views.quicksign;

public interface SignAnimationHost {
}
