/*
 * Identifies which screen to show by an int type that the fragments read back.
 */
package cn.m4399.common.controller;

import java.io.Serializable;

/**
 * Names the screen a host activity shows; it travels in the intent extras, so it is Serializable.
 */
public interface Schema extends Serializable {

    int getType();
}
