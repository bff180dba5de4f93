/*
 * Builds the Java source of one generated injector. Fields are added first with their JSON key and
 * type; brewJava then writes a class with two parse methods. One takes a JSON string, parses it
 * and passes it to the other, which assigns each field from the JSONObject. getFqcn gives the
 * class name that FsonInjectorSingletonFactory later loads.
 */
package com.jalnolia.fson.apt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Source of one generated injector: collects the model's annotated fields and writes the
 * "Model$$Injector" class that fills them from a JSONObject.
 */
public class FsonModelInjection {
	private final String packageName;
	private final String className;
	/**
	 * Fully qualified name of the model class, as in "a.b.Outer.Inner".
	 */
	private final String targetClass;
	/**
	 * Field name to "key|type", in declaration order.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public FsonModelInjection(String packageName, String className, String targetClass) {
		this.packageName = packageName;
		this.className = className;
		this.targetClass = targetClass;
	}

	/**
	 * @param keyAndType JSON key and field type joined by '|', as in "user.name|java.lang.String"
	 */
	public void addFieldAndKey(String fieldName, String keyAndType) {
		// Adding the same field twice keeps its first position in the map but takes the new key
		// and type.
		fields.put(fieldName, keyAndType);
	}

	/**
	 * Fully qualified name of the injector class that brewJava writes.
	 */
	public String getFqcn() {
		return packageName + "." + className;
	}

	public String brewJava() {
		StringBuilder builder = new StringBuilder();
		builder.append("// Generated code from Fson. Do not modify!\n");
		builder.append("package ").append(packageName).append(";\n\n");
		builder.append("import com.jalnolia.fson.apt.FsonParseUtil;\n");
		builder.append("import com.jalnolia.fson.apt.Injector;\n\n");
		builder.append("import org.json.JSONObject;\n\n");
		// The type parameter is bounded by the model class, so one injector also accepts
		// subclasses of the model.
		builder.append("public class ").append(className).append("<T extends ").append(targetClass)
				.append("> implements Injector<T> {\n\n");
		builder.append("    @Override\n");
		builder.append("    public void parse(T t, String json) throws Exception {\n");
		builder.append("        parse(t, new JSONObject(json));\n");
		builder.append("    }\n\n");
		builder.append("    @Override\n");
		builder.append("    public void parse(T t, JSONObject json) throws Exception {\n");
		// The generated code returns early on a null JSONObject and leaves the model untouched.
		builder.append("        if (json == null) return;\n");
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			String keyAndType = entry.getValue();
			// Splitting at the last '|' lets a key contain '|': "a|b|int" gives key "a|b" and type
			// "int". A value with no '|' makes substring(0, -1) throw
			// StringIndexOutOfBoundsException.
			int index = keyAndType.lastIndexOf('|');
			String key = keyAndType.substring(0, index);
			String type = keyAndType.substring(index + 1);
			// The type selects a format pattern from FsonParseUtil, and the key is formatted into
			// it. Each line is written as t.field, so the model's fields must be visible from the
			// injector's package.
			builder.append("        t.").append(entry.getKey()).append(" = ")
					.append(String.format(FsonParseUtil.getMethodName(type), key)).append(";\n");
		}
		builder.append("    }\n");
		builder.append("}\n");
		return builder.toString();
	}
}
