/*
 * Holds a reflective method together with its target and arguments, so the call can run later
 * through invoke.
 */
package com.m4399.framework.models;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 触发数据状态调用
 */
public class Invoker {
    private Method method;
    private Object target;
    private Object[] args;

    public Invoker(Method method, Object target, Object[] args) {
        this.method = method;
        this.target = target;
        this.args = args;
    }

    /**
     * 调用对应Methods
     */
    public Object invoke() {
        // Returns the method's result, or null when no method is set or the call throws an access
        // or target exception. Those exceptions are only printed.
        if (method != null) {
            try {
                return method.invoke(target, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
