/*
 * With the default empty tags array, register adds no entries, so such a method never receives
 * events.
 */
package com.m4399.framework.rxbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收RxBus事件的方法(一个参数)，tags为接收的事件标签
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Tag[] tags() default {};
}
