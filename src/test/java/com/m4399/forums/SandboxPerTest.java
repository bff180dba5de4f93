/*
 * A Robolectric runner that gives every test method its own sandbox instead of sharing one across
 * a class.
 */
package com.m4399.forums;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Gives each test method a sandbox of its own, so that the app's statics (preferences, the login
 * session and the screens listening to it) start afresh for every test of a class.
 */
public class SandboxPerTest extends RobolectricTestRunner {

    public SandboxPerTest(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The name TestClass$method names no real class; it only makes each method's
        // instrumentation configuration differ from the others', and Robolectric reuses a sandbox
        // only for an equal configuration.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(getTestClass().getName() + "$" + method.getName())
                .build();
    }
}
