/*
 * Caches one injector per generated class name, creating each by reflection the first time it is
 * asked for.
 */
package com.jalnolia.fson.apt;

import java.util.HashMap;

/**
 * Holds one instance of each generated injector, created on first use from its class name.
 */
public class FsonInjectorSingletonFactory {
	private static final HashMap<String, Injector> injectors = new HashMap<String, Injector>();

	/**
	 * Returns the injector whose class is named injectClassName, for example
	 * "a.b.Model$$Injector"; fails when no such class is generated.
	 */
	public static Injector getInject(String injectClassName) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		// The lookup and the insert share one lock, so two threads asking at once never build two
		// instances of the same injector.
		synchronized (injectors) {
			Injector injector = injectors.get(injectClassName);
			if (injector == null) {
				// newInstance needs a public no-argument constructor, which the generated class
				// gets by default because brewJava writes none.
				injector = (Injector) Class.forName(injectClassName).newInstance();
				injectors.put(injectClassName, injector);
			}
			return injector;
		}
	}
}
