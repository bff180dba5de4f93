/*
 * Declares an empty interface with no members, usable only as a type tag.
 */
package com.m4399.forums.skin;

public interface SkinMarker {
}
