/*
 * The duplicate check is a linear contains scan using equals, so each add costs time in proportion
 * to the list's size; null counts as a single value.
 */
package com.m4399.framework.utils;

import java.util.ArrayList;

/**
 * 不保存重复元素的列表：已包含的元素不再添加
 */
public class DistinctArrayList<E> extends ArrayList<E> {

    @Override
    public boolean add(E e) {
        if (contains(e)) {
            return false;
        }
        return super.add(e);
    }
}
