/*
 * Marks a type for which the annotation processor generates an injector source file.
 */
package com.jalnolia.fson.apt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface FsonModel {
}
