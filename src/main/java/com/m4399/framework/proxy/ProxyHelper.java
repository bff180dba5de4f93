/*
 * Builds a java.lang.reflect.Proxy over every interface that a target's class implements,
 * including those reached through superclasses and superinterfaces. It uses a MethodHandler to
 * link the proxy to the target and the delegate.
 */
package com.m4399.framework.proxy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 动态代理辅助类
 */
public class ProxyHelper {

    /**
     * 获取指定类所实现的所有接口
     */
    private static List<Class<?>> getAllInterfaces(Class<?> clz) {
        if (clz == null) {
            return null;
        }
        // LinkedHashSet keeps the order in which interfaces are found and drops repeats, so an
        // interface reached twice is listed once.
        LinkedHashSet<Class<?>> set = new LinkedHashSet<>();
        collectInterfaces(clz, set);
        return new ArrayList<>(set);
    }

    /**
     * 产生代理类
     */
    public static Object createProxy(Object target, MethodDelegate delegate) {
        List<Class<?>> interfaces = getAllInterfaces(target.getClass());
        final Class[] emptyArray = new Class[0];

        Class[] proxyClass = null;
        if (interfaces != null && interfaces.size() > 0) {
            proxyClass = interfaces.toArray(new Class[interfaces.size()]);
        } else {
            // With no interfaces found, the proxy implements none and only offers the Object
            // methods.
            proxyClass = emptyArray;
        }
        return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                proxyClass,
                new MethodHandler(target, delegate));

    }

    private static void collectInterfaces(Class<?> cls, HashSet<Class<?>> putUnder) {
        while (cls != null) {
            Class<?>[] add = cls.getInterfaces();
            for (Class<?> clazz : add) {
                // Recurses only on first sighting, because add returns false for an interface
                // already seen, so shared superinterfaces are walked once.
                if (putUnder.add(clazz)) {
                    collectInterfaces(clazz, putUnder);
                }
            }
            cls = cls.getSuperclass();
        }
    }
}
