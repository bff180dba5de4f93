/*
 * Turns JSON into a model object. It instantiates the target class, fetches the injector
 * registered under the class's canonical name plus the processor suffix, and lets that injector
 * fill the fields. The debug flag only turns on Android log lines.
 */
package com.jalnolia.fson.apt;

import android.util.Log;

import org.json.JSONObject;

public class Fson {
	
	/**
	 * Only these string forms count as boolean true in the parse helpers.
	 */
	static final String trueValue_1="1";
	static final String trueValue_2="true";
	private static boolean isDebug;
	public static boolean isDebug() {
		return isDebug;
	}

	public static void setDebug(boolean isDebug) {
		Fson.isDebug = isDebug;
	}

	public static <T> T convert2Model(JSONObject obj, Class<T> classType) {
        if (obj == null)
            return null;
        T result=null;
        try {
        	String clasName=classType.getCanonicalName();
        	if(isDebug)Log.i("Fson", "getCanonicalName:"+clasName);
        	result=classType.newInstance();
        	if(isDebug)Log.i("Fson", "newInstance:"+clasName);
        	String classInjectName=clasName+FsonProcessor.SUFFIX;
    		Injector injector=FsonInjectorSingletonFactory.getInject(classInjectName);
    		if(isDebug)Log.i("Fson", "newInstance injector:"+classInjectName);
            injector.parse(result,obj);
        } catch (Exception e) {
            // Errors are printed, not thrown. The result is null if instantiation failed,
            // otherwise it is the instance as far as it was filled.
            e.printStackTrace();
        }
        return result;
    }
	public static <T> T convert2Model(String json, Class<T> clazzType) {
        T result = null;
        try {
            JSONObject obj = new JSONObject(json);
            result=convert2Model(obj, clazzType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
