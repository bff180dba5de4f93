/*
 * Names the JSON key for a field. Source retention is enough because only the annotation processor
 * reads it.
 */
package com.jalnolia.fson.apt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)  
@Retention(RetentionPolicy.SOURCE) 
public @interface FsonKey {
	String value();
}
