/*
 * Callback contract through which a ListViewWrapper instance is handed to its implementer.
 */
package com.m4399.forums.utils.animation;

/**
 *
 * 传递ListViewWrapper对象
 */
public interface ListViewWrapperSetter {
    void setListViewWrapper(ListViewWrapper listViewWrapper);
}
