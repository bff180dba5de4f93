/*
 * Empty marker interface with no members or behavior.
 */
package com.m4399.forums.ui.views.abslistview.contract;

public interface AbsListViewMarker {
}
