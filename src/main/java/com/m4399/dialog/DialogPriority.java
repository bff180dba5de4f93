package com.m4399.dialog;

/**
 * dialog显示优先级
 */
public enum DialogPriority {
    /**
     * 正常优先级
     */
    Normal,
    /**
     * 低优先级
     */
    Low,
    /**
     * 高优先级
     */
    High,
}
