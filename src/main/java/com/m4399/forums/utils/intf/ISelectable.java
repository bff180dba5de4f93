/*
 * Gives an object a boolean selection flag that can be read and set.
 */
package com.m4399.forums.utils.intf;

/**
 * Identify whether the object is selected
 */
public interface ISelectable {

    boolean isMSelected();

    void setMSelected(boolean mSelected);
}
