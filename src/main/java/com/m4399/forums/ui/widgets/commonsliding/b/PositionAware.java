/*
 * Item that accepts an integer position assigned to it.
 */
package com.m4399.forums.ui.widgets.commonsliding.b;

public interface PositionAware {
    void setPosition(int position);
}
