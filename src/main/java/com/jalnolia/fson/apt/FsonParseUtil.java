/*
 * Runtime JSON readers plus a table of source templates. getMethodName maps a type name to a Java
 * expression string with a %s slot for the key, and that expression expects a variable named json
 * in scope. The expressions call this class's getters or, for model classes, Fson.convert2Model.
 * The scalar getters and getJSONArray accept dotted keys: they walk nested objects through
 * getJsonObjectCircle before reading the last segment. Missing data yields defaults instead of
 * exceptions: 0, false, an empty string, a null array or an empty list.
 */
package com.jalnolia.fson.apt;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FsonParseUtil {
	/**
	 * Matching is done on plain type-name strings. Primitives match by bare names such as int,
	 * lists by the java.util.List prefix and arrays by a [] in the name. Anything else is treated
	 * as a nested model class.
	 */
	@SuppressWarnings({ "null", "unchecked" })
	public static String getMethodName(String typeName){
		
		if (typeName.equals(int.class.getName())) {
			return "FsonParseUtil.getInt(\"%s\", json)";
		}else if (typeName
				.equals(double.class.getName())) {
			return "FsonParseUtil.getDouble(\"%s\", json)";
		}else if (typeName
				.equals(long.class.getName())) {
			return "FsonParseUtil.getLong(\"%s\", json)";
		}else if (typeName
				.equals(boolean.class.getName())) {
			return "FsonParseUtil.getBoolean(\"%s\", json)";
		}else if (typeName.equals(String.class.getName())) {
			return "FsonParseUtil.getString(\"%s\", json)";
		}else if (typeName.startsWith(List.class.getName())){
			//List<File> -> File
			typeName=typeName.substring(List.class.getName().length()+1,typeName.length()-1);
			// Example: java.util.List<com.x.Item> loses the 15-character java.util.List< prefix
			// and the closing >, which leaves com.x.Item to be loaded by name at run time.
			String s= "(java.util.List<"+typeName+">)FsonParseUtil.parseArray(json,\"%s\", Class.forName(\""+typeName+"\"))";
			return ""+s;
		}else if (typeName.contains("[]")){
			// Removes every [], so int[] becomes int. The primitive cases below wrap the boxed
			// getter in an anonymous converter that unboxes each element and keeps a null array as
			// null.
			typeName=typeName.replaceAll("\\[\\]", "");
			if(typeName.equals(String.class.getName())){
				return "FsonParseUtil.getStringArray(\"%s\", json)";
			}else if(typeName.equals(int.class.getName())){
				return "new Object(){int[] c(Integer[] a){if(a==null)return null;int[] r=new int[a.length];for(int i=0;i<a.length;i++)r[i]=a[i];return r;}}.c(FsonParseUtil.getIntArray(\"%s\", json))";
			}
			else if(typeName.equals(long.class.getName())){
				return "new Object(){long[] c(Long[] a){if(a==null)return null;long[] r=new long[a.length];for(int i=0;i<a.length;i++)r[i]=a[i];return r;}}.c(FsonParseUtil.getLongArray(\"%s\", json))";
			}
			else if(typeName.equals(boolean.class.getName())){
				return "new Object(){boolean[] c(Boolean[] a){if(a==null)return null;boolean[] r=new boolean[a.length];for(int i=0;i<a.length;i++)r[i]=a[i];return r;}}.c(FsonParseUtil.getBooleanArray(\"%s\", json))";
			}
			else if(typeName.equals(double.class.getName())){
				return "new Object(){double[] c(Double[] a){if(a==null)return null;double[] r=new double[a.length];for(int i=0;i<a.length;i++)r[i]=a[i];return r;}}.c(FsonParseUtil.getDoubleArray(\"%s\", json))";
			}
			else {
				// Arrays of any other element type are read as arrays of nested models through
				// getObjectArray.
				String s="FsonParseUtil.getObjectArray(\"%s\",json, Class.forName(\""+typeName+"\"))";
				return ""+s;
			}
		}else {
			// Fallback case: the type is a model class, parsed from the nested object under the
			// key. The cast restores the static type that Class.forName loses.
			String s="("+typeName+")com.jalnolia.fson.apt.Fson.convert2Model(json.optJSONObject(\"%s\"), Class.forName(\""+typeName+"\"))";
			return ""+s;
		}
	}
	
	
	/**
	 * Returns an empty object for a null or empty array. Otherwise it returns optJSONObject's
	 * result, which is null when the slot is missing or holds no object.
	 */
	public static JSONObject getJSONObject(int position,JSONArray jsonArray){
		JSONObject object=new JSONObject();
		if(jsonArray==null||jsonArray.length()==0)return object;
		object=jsonArray.optJSONObject(position);
		return object;
	}
	/**
	 * Builds one model per array element, using the injector class named by the canonical name
	 * plus SUFFIX, which is loaded and instantiated again for each element. A missing array gives
	 * an empty list, whereas getObjectArray gives null in that case.
	 */
	public static <T> List<T> parseArray(JSONObject json,String key,Class<T> cla)throws Exception{
		String classInjectName=cla.getCanonicalName()+FsonProcessor.SUFFIX;
		List<T> list=new ArrayList<T>(); 
		JSONArray  jsonArray=getJSONArray(key, json);
		if(jsonArray==null)return list;
		int length=jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject=getJSONObject(i, jsonArray);
			Injector injector=(Injector) Class.forName(classInjectName).newInstance();
			T model=cla.newInstance();
			injector.parse(model, jsonObject);
			list.add(model);
		}
		return list;
	}
	/**
	 * Uses the same per-element injection as parseArray, but writes into an array made by
	 * Array.newInstance, so the result is a real T[] and not an Object[].
	 */
	public static <T> T[] getObjectArray(String key,JSONObject json,Class<T> cla)throws Exception{
		JSONArray  jsonArray=getJSONArray(key, json);
		if(jsonArray==null)return null;
		String classInjectName=cla.getCanonicalName()+FsonProcessor.SUFFIX;
		int length=jsonArray.length();
		@SuppressWarnings("unchecked")
		T []array=(T[]) Array.newInstance(cla,length);
		for (int i = 0; i < length; i++) {
			Injector injector=(Injector) Class.forName(classInjectName).newInstance();
			T model=cla.newInstance();
			JSONObject jsonObject=jsonArray.optJSONObject(i);
			injector.parse(model, jsonObject);
			array[i]=model;
		}
		return array;
	}
	public static JSONArray getJSONArray(String key,JSONObject json){
		JSONArray array=null;
		// A key without a dot is read directly. For a dotted key, every segment except the last is
		// first resolved to an object.
		if(key.indexOf(".")==-1){
			array=json.optJSONArray(key);
			return array;
		}
		String keys[]=key.split("\\.");
		int length=keys.length;
		JSONObject object=getJsonObjectCircle(keys, json, 0, length);
		if(object==null)return null;
		array=object.optJSONArray(keys[length-1]);
		return array;
	}
	public static JSONObject getJSONObject(String key,JSONObject json){
		JSONObject jsonObject=null;
		if(key.indexOf(".")==-1){
			jsonObject=json.optJSONObject(key);
			return jsonObject;
		}
			String keys[]=key.split("\\.");
			int length=keys.length;
			JSONObject object=getJsonObjectCircle(keys, json, 0, length);
			if(object==null)return null;
			jsonObject=object.optJSONObject(keys[length-1]);
			return jsonObject;
	}
	/**
	 * Descends recursively from k[position] to k[length-2] and returns the object that should hold
	 * the final segment. It returns null as soon as a segment is missing or is not an object.
	 * Example: for a.b.c, position 0 gets a, then position 1 gets a.b; since 1 equals length-2,
	 * a.b is returned.
	 */
	private static JSONObject getJsonObjectCircle(String []k,JSONObject json,int position,int length){	
		JSONObject jsonO=json.optJSONObject(k[position]);
		if(jsonO==null)return null;
		if(position==length-2)return jsonO;
		return getJsonObjectCircle(k, jsonO, ++position, length);
	}
	public static int getInt(String key,JSONObject json){
		// A null object gives 0, and missing or non-numeric values also fall back to optInt's 0.
		if(json==null)return 0;
		int result=0;
		if(key.indexOf(".")==-1){
			result=json.optInt(key);
			return result;
		}
			String keys[]=key.split("\\.");
			int length=keys.length;
			JSONObject object=getJsonObjectCircle(keys, json, 0, length);
			if(object==null){
				return 0;
			}
			result=object.optInt(keys[length-1]);
			return result;
	}
	
	public static Long[] getLongArray(String key,JSONObject json){
		JSONArray array=getJSONArray(key, json);
		if(array==null)return null;
		int length=array.length();
		Long []result=new Long[length];
		for (int i = 0; i < length; i++) {
			// optLong turns missing or non-numeric elements into 0.
			result[i]=array.optLong(i);
		}
		return result;
	}
	
	public static long getLong(String key,JSONObject json){
		if(json==null)return 0L;
		long result=0;
		if(key.indexOf(".")==-1){
			result=json.optLong(key);
			return result;
		}
			String keys[]=key.split("\\.");
			int length=keys.length;
			JSONObject object=getJsonObjectCircle(keys, json, 0, length);
			if(object==null)return 0;
			result=object.optLong(keys[length-1]);
			return result;
	}
	public static String[] getStringArray(String key,JSONObject json){
		JSONArray array=getJSONArray(key, json);
		if(array==null)return null;
		int length=array.length();
		String []result=new String[length];
		for (int i = 0; i < length; i++) {
			result[i]=array.optString(i);
		}
		return result;
	}
	public static Integer[] getIntArray(String key,JSONObject json){
		JSONArray array=getJSONArray(key, json);
		if(array==null)return null;
		int length=array.length();
		Integer[] result=new Integer[length];
		for (int i = 0; i < length; i++) {
			result[i]=array.optInt(i);
		}
		return result;
	}
	public static Boolean[] getBooleanArray(String key,JSONObject json){
		JSONArray array=getJSONArray(key, json);
		if(array==null)return null;
		int length=array.length();
		Boolean[] result=new Boolean[length];
		for (int i = 0; i < length; i++) {
			// String.valueOf makes a JSON true read as "true" and the number 1 read as "1".
			// Anything else becomes false, including 1.0 and a missing element, which reads as
			// "null".
			String str=String.valueOf(array.opt(i));
			if(str.equals(Fson.trueValue_1)||str.equals(Fson.trueValue_2))result[i]=true;
			else result[i]=false;
		}
		return result;
	}
	public static Double[] getDoubleArray(String key,JSONObject json){
		JSONArray array=getJSONArray(key, json);
		if(array==null)return null;
		int length=array.length();
		Double[] result=new Double[length];
		for (int i = 0; i < length; i++) {
			result[i]=array.optDouble(i);
		}
		return result;
	}
	public static double getDouble(String key,JSONObject json){
		if(json==null)return 0;
		double result=0;
		if(key.indexOf(".")==-1){
			result=json.optDouble(key);
			return result;
		}
			String keys[]=key.split("\\.");
			int length=keys.length;
			JSONObject object=getJsonObjectCircle(keys, json, 0, length);
			if(object==null)return 0;
			result=object.optDouble(keys[length-1]);
			return result;
	}
	public static boolean getBoolean(String key,JSONObject json){
		if(json==null)return false;
		String result=null;
		if(key.indexOf(".")==-1){
			// Uses the same string test as getBooleanArray: only values that print as 1 or true
			// count as true.
			String str=String.valueOf(json.opt(key));
			if(str.equals(Fson.trueValue_1)||str.equals(Fson.trueValue_2))return true;
			else return false;
		}
		String keys[]=key.split("\\.");
		int length=keys.length;
		JSONObject object=getJsonObjectCircle(keys, json, 0, length);
		if(object==null)return false;
		result=String.valueOf(object.opt(keys[length-1]));
		if(result.equals(Fson.trueValue_1)||result.equals(Fson.trueValue_2))return true;
		else return false;
	}
	public static String getString(String key,JSONObject json){
		// Returns an empty string instead of null for a null object or a missing path, which
		// matches optString's default for a missing key.
		if(json==null)return "";
		String result="";
		if(key.indexOf(".")==-1){
			result=json.optString(key);
			return result;
		}
		String keys[]=key.split("\\.");
		int length=keys.length;
		JSONObject object=getJsonObjectCircle(keys, json, 0, length);
		if(object==null)return "";
		result=object.optString(keys[length-1]);
		return result;
	}
	
	
}
