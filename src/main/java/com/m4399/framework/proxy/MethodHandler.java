/*
 * Routes calls made on a dynamic proxy to a wrapped target and lets a MethodDelegate act around
 * each one. invoke calls the delegate's beforeInvoke first. A null result lets the real method run
 * on the target. A non-null value skips that method and passes the value on to afterInvoke.
 * Whatever afterInvoke returns becomes the result of the proxy call.
 */
package com.m4399.framework.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 动态代理Handler，通用的方法处理器
 */
public class MethodHandler extends MethodDelegate implements InvocationHandler {

    private Object target = null;
    private MethodDelegate delegate;

    public MethodHandler(Object target, MethodDelegate delegate) {
        this.target = target;
        this.delegate = delegate;
    }

    @Override
    public Object afterInvoke(Object target, Method invokingMethod, Object[] args, Object beforeInvokeData, Object invokeReturn) {
        return delegate.afterInvoke(target, invokingMethod, args, beforeInvokeData, invokeReturn);
    }

    @Override
    public Object beforeInvoke(Object target, Method invokingMethod, Object[] args) {
        return delegate.beforeInvoke(target, invokingMethod, args);
    }

    @Override
    public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
        // The stored target, not the proxy passed in as obj, is what the delegate sees and what
        // the method runs on.
        Object beforeInvokeData = beforeInvoke(target, method, args);
        Object returnValue = null;
        if (beforeInvokeData == null) {
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            try {
                returnValue = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the target method's own exception instead of the reflection wrapper, so
                // proxy callers see what a direct call would throw.
                throw e.getCause() != null ? e.getCause() : e;
            }
        }
        returnValue = afterInvoke(target, method, args, beforeInvokeData, returnValue);
        return returnValue;
    }
}
