/*
 * Compile-time processor. For each type annotated with FsonModel, it collects the members
 * annotated with FsonKey and records each one in a FsonModelInjection as a member name plus a
 * key|type string. It then writes the text returned by brewJava as a new source file. The
 * generated class name is the nested-class-style simple name plus SUFFIX, which is the same suffix
 * Fson and FsonParseUtil append when they load injectors at run time. filer and elementUtils are
 * set in init, which the framework calls before process.
 */
package com.jalnolia.fson.apt;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

/**
 * 注解的实现类，解析注解
 */
public class FsonProcessor extends AbstractProcessor {
	/**
	 * Shared with the runtime side, which appends it to a canonical name to find the injector
	 * class.
	 */
	public static final String SUFFIX = "$$Injector";
	private Filer filer;
	private Elements elementUtils;
	private void error(Element element, String message, Object... args) {
		if (args.length > 0) {
			message = String.format(message, args);
		}
		processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message, element);
	}
	/**
	 * Drops the package prefix and its dot, then turns the remaining dots into $. For example,
	 * com.a.Outer.Inner in package com.a gives Outer$Inner.
	 */
	private static String getClassName(TypeElement type, String packageName) {
		int packageLen = packageName.length() + 1;
		return type.getQualifiedName().toString().substring(packageLen).replace('.', '$');
	}
	private FsonModelInjection getOrCreateTargetClass(TypeElement typeElement) {
		String fqcn = typeElement.getQualifiedName().toString();
		String packgeName = getPackageName(typeElement);
		String className=FsonProcessor.getClassName(typeElement, packgeName)+FsonProcessor.SUFFIX;
		return new FsonModelInjection(packgeName, className, fqcn);
	}
	private String getPackageName(TypeElement type) {
		return elementUtils.getPackageOf(type).getQualifiedName().toString();
	}
	/*
	 * 为了指明该Processor所支持的注解类型
	 */
	@Override
	public Set<String> getSupportedAnnotationTypes() {
		Set<String> types = new LinkedHashSet<String>();
		types.add(FsonModel.class.getCanonicalName());
		return types;
	}
	/*
	 * 主要是初始化了一下filer和elementUtils成员变量
	 */
	@Override
	public synchronized void init(ProcessingEnvironment env) {
		super.init(env);
		elementUtils = env.getElementUtils();
		filer = env.getFiler();
	}
	/*
	 * 这里开始真正的对注解的解析。
	 */
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		// FsonModel targets only types, so every element here is a type and the cast below holds.
		for (Element element : roundEnv.getElementsAnnotatedWith(FsonModel.class)) {
			//TypeElement有FsonModel注解，其元素可用TypeElement.getEnclosedElements()获取。
			TypeElement typeElement = (TypeElement) element;
			FsonModelInjection annotatedClass = getOrCreateTargetClass(typeElement);
			List<? extends Element> es=element.getEnclosedElements();
			if(es!=null){
				for (Element e : es) {
					FsonKey bindView = e.getAnnotation(FsonKey.class);
					if(bindView!=null){
						TypeMirror typeMirror = e.asType();
						// Example: a String member annotated with key user.name is recorded as
						// user.name|java.lang.String.
						annotatedClass.addFieldAndKey(e.getSimpleName().toString(), bindView.value()+"|"+typeMirror.toString());
					}
				}
			}
			try {
				// The type is passed as the originating element so the build tool can relate the
				// generated file to its source.
				JavaFileObject jfo = filer.createSourceFile(annotatedClass.getFqcn(),typeElement);
				Writer writer = jfo.openWriter();
				writer.write(annotatedClass.brewJava());
				writer.flush();
				writer.close();
			} catch (IOException e) {
				error(typeElement, "Unable to write injector for type %s: %s", typeElement, e.getMessage());
			}
		}
		// Returning true claims FsonModel, so no later processor handles it.
		return true;
	}
	
}
