/*
 * Contract for generated injectors that fill an existing model from JSON.
 */
package com.jalnolia.fson.apt;

import org.json.JSONObject;

public interface Injector<T> {
	void parse(T object,JSONObject json)throws Exception;
	void parse(T object,String json)throws Exception;
}
