/*
 * Its empty @Target allows use only nested inside annotations, as in Subscribe's tags.
 */
package com.m4399.framework.rxbus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RxBus事件标签
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Tag {
    String value();
}
