/*
 * Reflection helpers that find fields and methods, including private and inherited ones, make them
 * accessible, and then read, write or invoke them. The lookups used by findField, the class-based
 * findMethod, getFieldValue, setFieldValue and invoke share two LRU caches of 50 entries, keyed by
 * XORed hash codes. The deprecated helpers call getDeclaredField or getDeclaredMethod directly,
 * without the caches, and search at most one superclass. getMethodByObject and invokeMethodEx pick
 * methods by name suffix and parameter count only. Most failures are printed or logged, and the
 * caller gets null or false.
 */
package com.m4399.framework.utils;

import android.support.v4.util.LruCache;

import common.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射调用工具类
 * <p/>
 * 通过反射调取私有变量或方法<br/>
 */
public class RefInvoker {

    /**
     * Maps each primitive class to its boxed class, so declared parameter types can be compared
     * with boxed argument values. Void maps to itself.
     */
    private static final Map<Class<?>, Class<?>> primitiveToWrapper;

    static {
        primitiveToWrapper = new HashMap<>();
        primitiveToWrapper.put(boolean.class, Boolean.class);
        primitiveToWrapper.put(byte.class, Byte.class);
        primitiveToWrapper.put(char.class, Character.class);
        primitiveToWrapper.put(short.class, Short.class);
        primitiveToWrapper.put(int.class, Integer.class);
        primitiveToWrapper.put(long.class, Long.class);
        primitiveToWrapper.put(double.class, Double.class);
        primitiveToWrapper.put(float.class, Float.class);
        primitiveToWrapper.put(void.class, void.class);
    }

    /**
     * The keys are int hashes, not names, so different lookups can share a key. For that reason a
     * hit is checked again by name before it is returned.
     */
    private static LruCache<Integer, Field> fieldCache = new LruCache<>(50);
    private static LruCache<Integer, Method> methodCache = new LruCache<>(50);

    /**
     * 查找类中的字段
     *
     * @param classObj  类对象
     * @param fieldName 字段名
     * @return 字段对象
     * @throws NoSuchFieldException 类及其父类中均不存在该字段
     */
    public static Field findField(Class classObj, String fieldName) throws NoSuchFieldException {
        // Walks from the given class up to Object. At each level it tries the cache, then a
        // declared field, then a public field through getField (which also finds inherited public
        // fields and interface constants), and only then moves to the superclass.
        while (classObj != null) {
            // Example: a class hash of 0x10 and a name hash of 0x03 give the key 0x13.
            int fieldHashCode = classObj.hashCode() ^ fieldName.hashCode();
            Field field = fieldCache.get(fieldHashCode);
            if (field != null) {
                if (fieldName.equals(field.getName())) {
                    return field;
                }
            }

            try {
                field = classObj.getDeclaredField(fieldName);
                // Making the field accessible lets private and protected fields be read and
                // written. The cached Field keeps that flag, so cache hits skip this step.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fieldCache.put(fieldHashCode, field);
                return field;
            } catch (NoSuchFieldException e) {
                try {
                    field = classObj.getField(fieldName);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    fieldCache.put(fieldHashCode, field);
                    return field;
                } catch (NoSuchFieldException e2) {
                    classObj = classObj.getSuperclass();
                }
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + classObj + " and super class");
    }

    /**
     * 查找类中的字段
     *
     * @param target    实例对象
     * @param fieldName 字段名
     * @return 字段对象
     * @throws NoSuchFieldException 类及其父类中均不存在该字段
     */
    public static Field findField(Object target, String fieldName) throws NoSuchFieldException {
        // Uses the runtime class, so a field in a subclass hides a field of the same name in a
        // superclass. The target must not be null.
        return findField(target.getClass(), fieldName);
    }

    /**
     * Builds the key from the class, the name and either the declared parameter types or, when
     * those are null or empty, the runtime classes of the argument values. XOR does not depend on
     * order, so types (A, B) and (B, A) give the same key. With one parameter type T, the key is
     * classHash ^ nameHash ^ 1 ^ T.hashCode(). A null argument value throws NullPointerException
     * here.
     */
    private static int buildCacheKey(Class classObj, String methodName, Class<?>[] parameterTypes, Object[]
            parameterValue) {
        int hashCode = classObj.hashCode() ^ methodName.hashCode();
        if (parameterTypes != null && parameterTypes.length > 0) {
            hashCode ^= parameterTypes.length;
            for (Class<?> parameterType : parameterTypes) {
                hashCode ^= parameterType.hashCode();
            }
        } else if (parameterValue != null && parameterValue.length > 0) {
            hashCode ^= parameterValue.length;
            for (Object value : parameterValue) {
                hashCode ^= value.getClass().hashCode();
            }
        }
        return hashCode;
    }

    /**
     * 查找类中的方法
     *
     * @param classObj       类对象
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param parameterValue 参数值
     * @return 方法对象
     * @throws NoSuchMethodException 类及其父类中均不存在该方法
     */
    public static Method findMethod(Class classObj, String methodName, Class<?>[] parameterTypes, Object... parameterValue) throws NoSuchMethodException {
        Class tmpClassObj = classObj;
        while (tmpClassObj != null) {
            // The key is rebuilt at each level because the class hash is part of it.
            int methodHashCode = buildCacheKey(tmpClassObj, methodName, parameterTypes, parameterValue);
            Method method = methodCache.get(methodHashCode);
            if (method != null) {
                if (methodName.equals(method.getName())) {
                    // The cache hit is trusted after matching only the name and parameter count,
                    // not the exact types. With null parameterTypes the count of the values is
                    // used.
                    int paramCount = parameterTypes != null ? parameterTypes.length : parameterValue != null ? parameterValue.length : 0;
                    if (paramCount == method.getParameterTypes().length) {
                        return method;
                    }
                }
            }

            // With null types, the exact lookup below would only look for a no-argument method. So
            // when values are given, the exact lookup is skipped at every level, but the cache
            // check above still runs. The scan after the loop then matches on the argument values.
            if (parameterTypes == null && parameterValue != null && parameterValue.length > 0) {
                tmpClassObj = tmpClassObj.getSuperclass();
                continue;
            }
            try {
                // Reflection treats null parameter types as an empty parameter list.
                method = tmpClassObj.getDeclaredMethod(methodName, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                methodCache.put(methodHashCode, method);
                return method;
            } catch (NoSuchMethodException e) {
                try {
                    // getMethod also finds public methods that are inherited and not declared in
                    // this class.
                    method = tmpClassObj.getMethod(methodName, parameterTypes);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    methodCache.put(methodHashCode, method);
                    return method;
                } catch (NoSuchMethodException e2) {
                    tmpClassObj = tmpClassObj.getSuperclass();
                }
            }
        }

        // 如果没有用reflect.Method反射找到相应的方法，再通过class的方法名来查找方法
        if (parameterValue == null || parameterValue.length == 0) {
            throw new NoSuchMethodException("Method " + methodName + " not found in " + classObj + " and super class");
        }

        Class searchClassObj = classObj;
        while (searchClassObj != null) {
            int cacheKey = buildCacheKey(searchClassObj, methodName, parameterTypes, parameterValue);
            Method[] declaredMethod = searchClassObj.getDeclaredMethods();
            Method[] publicMethod = searchClassObj.getMethods();
            // Declared methods come first, so this class's private or overriding method is matched
            // before inherited public ones. Public methods declared here appear in both lists and
            // are simply checked twice.
            Method[] methods = new Method[declaredMethod.length + publicMethod.length];
            System.arraycopy(declaredMethod, 0, methods, 0, declaredMethod.length);
            System.arraycopy(publicMethod, 0, methods, declaredMethod.length, publicMethod.length);

            for (Method method : methods) {
                if (!methodName.equals(method.getName())) {
                    continue;
                }
                Class<?>[] methodParaTypes = method.getParameterTypes();
                if (methodParaTypes.length != parameterValue.length) {
                    continue;
                }
                boolean found = true;

                // Each argument must be an instance of its parameter type. For example, an Integer
                // 5 matches an int or a Number parameter, but a String does not match int. The
                // first method in array order that accepts all arguments wins, not the most
                // specific overload.
                for (int i = 0; i < methodParaTypes.length; i++) {
                    // Primitive parameters are compared through their wrapper class, since the
                    // argument values arrive boxed. A null argument throws NullPointerException.
                    if (!wrapPrimitive(methodParaTypes[i]).isAssignableFrom(parameterValue[i].getClass())) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // Cached under a key built from the same inputs, so a later call with
                    // arguments of the same classes is served from the cache.
                    methodCache.put(cacheKey, method);
                    return method;
                }
            }
            searchClassObj = searchClassObj.getSuperclass();
        }

        throw new NoSuchMethodException("Method " + methodName + " not found in " + classObj + " and super class");
    }

    /**
     * 查找类中的方法
     *
     * @param parameterValue 参数值
     * @param fieldName      方法名
     * @return 方法对象
     * @deprecated
     */
    @Deprecated
    public static Method findMethod(Object target, String fieldName, Object[] parameterValue) {
        // Searches only the target's own class. With null values it asks for a declared
        // no-argument method. Otherwise it returns the first declared method with the same name
        // and count whose parameter types equal each argument's class exactly, or are the
        // primitive of a boxed argument. Unlike the scan in the class-based findMethod, a subclass
        // argument does not match a superclass parameter. Returns null when nothing matches.
        Method method = null;
        Class classofObject = target.getClass();
        try {
            if (parameterValue == null) {
                method = classofObject.getDeclaredMethod(fieldName, (Class[]) null);
            } else {
                Method[] methods = classofObject.getDeclaredMethods();
                for (Method tmp : methods) {
                    if (tmp.getName().equals(fieldName)) {
                        Class[] classTypes = tmp.getParameterTypes();
                        int paramCount = classTypes.length;
                        if (paramCount == parameterValue.length) {
                            boolean findMatchMethod = true;
                            for (int i = 0; i < parameterValue.length; i++)
                                if (classTypes[i] != parameterValue[i].getClass() && !(classTypes[i].isPrimitive() && wrapPrimitive(classTypes[i]) == parameterValue[i].getClass())) {
                                    findMatchMethod = false;
                                    break;
                                }
                            if (findMatchMethod) {
                                method = tmp;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return method;
    }

    /**
     * 查找类中的方法
     *
     * @param parameterType 参数类型
     * @param fieldName     方法名
     * @return 方法对象
     * @deprecated
     */
    @Deprecated
    public static Method findMethod(Object target, String fieldName, Class[] parameterType) {
        // Looks only at methods declared in the target's runtime class, and returns null when the
        // method is absent.
        Class classofObject = target.getClass();
        try {
            return classofObject.getDeclaredMethod(fieldName, parameterType);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取变量
     *
     * @param target    类实例对象
     * @param className 类名
     * @param fieldName 字段名
     * @return 字段值
     * @deprecated
     */
    @Deprecated
    public static Object getField(Object target, String className, String fieldName) {
        Object value = null;
        try {
            // Class.forName uses the caller's class loader. If the class cannot be loaded, the
            // error is printed and null is returned.
            return getField(target, Class.forName(className), fieldName);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 获取变量
     *
     * @param target    类实例对象
     * @param classObj  类对象
     * @param fieldName 字段名
     * @return 字段值
     * @deprecated
     */
    @Deprecated
    public static Object getField(Object target, Class classObj, String fieldName) {
        // Searches the given class and then only its direct superclass, without the cache. The
        // target may be null only when the field is static.
        Object value = null;
        try {
            Field field = classObj.getDeclaredField(fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            value = field.get(target);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldException ex) {
            //再通过父类去找
            try {
                // Both the first and the second exception are printed if the superclass lookup
                // also fails.
                Class parentClass = classObj.getSuperclass();
                Field field = parentClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(target);
            } catch (Exception eex) {
                ex.printStackTrace();
                eex.printStackTrace();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 获取变量值
     *
     * @param object    实例对象
     * @param fieldName 字段名
     * @return 字段内容
     */
    public static Object getFieldValue(Object object, String fieldName) {
        try {
            // The cached lookup finds private and inherited fields. A failure is logged at debug
            // level and returns null, which looks the same as a field that holds null.
            Field cacheField = findField(object, fieldName);
            return cacheField.get(object);
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        return null;
    }

    /**
     * 获取静态变量值
     *
     * @param classObj  类对象
     * @param fieldName 字段名
     * @return 字段内容
     */
    public static Object getFieldValue(Class classObj, String fieldName) {
        try {
            Field cacheField = findField(classObj, fieldName);
            // With a null receiver only static fields can be read. An instance field makes get
            // throw, and that also yields null.
            return cacheField.get(null);
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        return null;
    }

    /**
     * 获取Method对象
     *
     * @param object         类对象
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @return Method对象
     */
    public static Method getMethodByObject(Class object, String methodName, Class<?>[] parameterTypes) {
        // Recurses up the class hierarchy without caching or making the method accessible;
        // invokeAccessible does that later. Because matching is by suffix, with methodName "load"
        // and one parameter a declared preload(String) may be returned before load(int), depending
        // on array order.
        Method method = null;
        try {
            // An exact lookup is tried first. The fallback matches any declared method whose name
            // ends with methodName and that has the same parameter count, and returns the first
            // one found; then the superclasses are searched the same way.
            method = object.getDeclaredMethod(methodName, parameterTypes);
            return method;
        } catch (Exception e) {
            Method[] methods = object.getDeclaredMethods();
            for (Method tmp : methods) {
                if (tmp.getName().endsWith(methodName) && tmp.getParameterTypes().length == parameterTypes.length) {
                    return tmp;
                }
            }
            if (object.getSuperclass() != null) {
                return getMethodByObject(object.getSuperclass(), methodName, parameterTypes);
            }
            // Reached only when no class up to Object matched; the method is then still null.
            e.printStackTrace();
        }
        return method;
    }

    /**
     * 获取静态变量
     *
     * @param className 类全路径
     * @param fieldName 字段名
     * @return 字段值
     */
    public static Object getStaticField(String className, String fieldName) {
        // A null target means only a static field is read, searched in the named class and its
        // direct superclass.
        return getField(null, className, fieldName);
    }

    /**
     * 执行静态方法
     *
     * @param classObj       类对象
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param parameterObj   参数对象
     * @return 执行结果
     */
    public static Object invoke(Class classObj, String methodName, Class<?>[] parameterTypes, Object... parameterObj) {
        Object value = null;
        try {
            // The receiver is null, so the method found must be static. An instance method makes
            // invoke throw, and null is returned.
            Method cacheMethod = findMethod(classObj, methodName, parameterTypes, parameterObj);
            value = cacheMethod.invoke(null, parameterObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 执行方法
     *
     * @param classObj       类实例对象
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param parameterObj   参数对象
     * @return 执行结果
     */
    public static Object invoke(Object classObj, String methodName, Class<?>[] parameterTypes, Object... parameterObj) {
        Object value = null;
        try {
            // Searches the receiver's runtime class and its superclasses. A null result can mean a
            // void or null-returning method, or a failure that was only printed.
            Method cacheMethod = findMethod(classObj.getClass(), methodName, parameterTypes, parameterObj);
            value = cacheMethod.invoke(classObj, parameterObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 执行方法
     *
     * @param classObj       类实例对象
     * @param className      类名
     * @param methodName     方法名
     * @param parameterType  参数类型
     * @param parameterValue 参数对象
     * @return 执行结果
     */
    public static Object invokeMethod(Object classObj, String className, String methodName, Class parameterType[],
                                      Object parameterValue[]) {
        Object value = null;
        try {
            // If the class name cannot be loaded, the error is printed and null is returned.
            return invokeMethod(classObj, Class.forName(className), methodName, parameterType, parameterValue);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 执行方法
     *
     * @param classObj       类实例对象
     * @param className      方法所在的类
     * @param methodName     方法名
     * @param parameterType  参数类
     * @param parameterValue 参数对象
     * @return 执行结果
     */
    public static Object invokeMethod(Object classObj, Class className, String methodName, Class parameterType[], Object parameterValue[]) {
        Object value = null;
        try {
            // Only methods declared directly in className are found. Exceptions thrown inside the
            // invoked method are printed by invokeAccessible and give null.
            Method method = className.getDeclaredMethod(methodName, parameterType);
            return invokeAccessible(method, classObj, parameterValue);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 动态执行方法调用
     *
     * @param object    实例对象，如果static变量传递null即可
     * @param classObj  方法的类，如果实例方法直接传递值可以设置为null
     * @param fieldName 方法名
     * @return 方法调用结果
     */
    public static Object invokeMethodEx(Object object, Class classObj, String fieldName, Object... parameterValues) {
        try {
            // Only the argument count is used. paramTypes holds that many nulls, so the exact
            // lookup in getMethodByObject matches only a no-argument method. Otherwise its
            // suffix-and-count fallback decides. For example, two values give a Class[2] of nulls,
            // which picks the first declared method whose name ends with fieldName and that has
            // two parameters.
            Class[] paramTypes = new Class[0];
            if (parameterValues != null && parameterValues.length > 0) {
                paramTypes = new Class[parameterValues.length];
            }
            Method method = classObj != null ? getMethodByObject(classObj, fieldName, paramTypes) : getMethodByObject(object.getClass(), fieldName, paramTypes);
            return invokeAccessible(method, object, parameterValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes the method accessible, then calls it. Reflection errors, and exceptions thrown by the
     * target method (wrapped in InvocationTargetException), are printed and give null. A
     * NullPointerException from a null method or receiver is passed on to the caller.
     */
    private static Object invokeAccessible(Method method, Object object, Object[] parameterValues) throws NoSuchMethodException {
        try {
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method.invoke(object, parameterValues);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 执行静态方法
     *
     * @param className      类名
     * @param methodName     方法名
     * @param parameterType  参数类型
     * @param parameterValue 参数值
     * @return 执行结果
     */
    public static Object invokeStaticMethod(String className, String methodName, Class parameterType[], Object parameterValue[]) {
        // The receiver is null, so the method must be static and declared in that class itself.
        return invokeMethod(null, className, methodName, parameterType, parameterValue);
    }

    /**
     * 执行静态方法
     *
     * @param className      类对象
     * @param methodName     方法名
     * @param parameterType  参数类型
     * @param parameterValue 参数值
     * @return 执行结果
     */
    public static Object invokeStaticMethod(Class className, String methodName, Class parameterType[], Object parameterValue[]) {
        return invokeMethod(null, className, methodName, parameterType, parameterValue);
    }

    /**
     * 设置变量
     *
     * @param target    类实例对象
     * @param className 类名
     * @param fieldName 字段名
     * @param value     设置的值
     * @deprecated
     */
    @Deprecated
    public static void setField(Object target, String className, String fieldName, Object value) {
        try {
            // If the class cannot be loaded, the error is printed and nothing is set.
            Class classObject = Class.forName(className);
            setField(target, classObject, fieldName, value);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置变量
     *
     * @param target    类实例对象
     * @param classObj  对应java类，实例对象的类型
     * @param fieldName 字段名
     * @param value     设置的值
     * @deprecated
     */
    @Deprecated
    public static void setField(Object target, Class classObj, String fieldName, Object value) {
        // Uses the same one-superclass search as getField, but assigns the value. A value of the
        // wrong type makes set throw IllegalArgumentException, which is printed.
        try {
            Field field = classObj.getDeclaredField(fieldName);
            if (!field.isAccessible())
                field.setAccessible(true);
            field.set(target, value);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldException ex) {
            try {
                Class parentClass = classObj.getSuperclass();
                Field field = parentClass.getDeclaredField(fieldName);
                if (!field.isAccessible())
                    field.setAccessible(true);
                field.set(target, value);
            } catch (Exception eex) {
                ex.printStackTrace();
                eex.printStackTrace();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置变量值
     *
     * @param object    字段所在类实例对象
     * @param fieldName 字段名
     * @param value     设置的值内容
     * @return 设置是否成功
     */
    public static boolean setFieldValue(Object object, String fieldName, Object value) {
        try {
            // Returns true only after the assignment ran, so callers can tell a failure apart,
            // unlike the void setField.
            Field cacheField = findField(object, fieldName);
            cacheField.set(object, value);
            return true;
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        return false;
    }

    /**
     * 设置静态变量值
     *
     * @param classObj  字段所在类
     * @param fieldName 字段名
     * @param value     设置的值内容
     * @return 设置是否成功
     */
    public static boolean setFieldValue(Class classObj, String fieldName, Object value) {
        try {
            Field cacheField = findField(classObj, fieldName);
            // A null receiver means only a static field can be set successfully. For an instance
            // field, set throws and false is returned.
            cacheField.set(null, value);
            return true;
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        return false;
    }

    /**
     * 设置变量
     *
     * @param className 类名
     * @param fieldName 字段名
     * @param value     设置的值
     * @deprecated
     */
    @Deprecated
    public static void setStaticField(String className, String fieldName, Object value) {
        setField(null, className, fieldName, value);
    }

    static Class<?> wrapPrimitive(Class<?> clazz) {
        // For example, int.class becomes Integer.class. Non-primitive classes and null are
        // returned unchanged.
        return clazz != null && clazz.isPrimitive() ? primitiveToWrapper.get(clazz) : clazz;
    }
}
