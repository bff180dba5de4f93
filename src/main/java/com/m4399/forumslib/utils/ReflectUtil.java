/*
 * Reads and writes fields, calls methods and creates objects by reflection, opening private
 * members with setAccessible. get walks a dotted field path one segment at a time through
 * getFieldValue. set resolves every segment but the last with get, then writes the last field
 * itself after passing string values through convert. Lookups go through findField or findMethod,
 * which climb the superclass chain. Every public method catches all Throwables and returns null or
 * false, so a caller cannot tell a missing member from a null value.
 */
package com.m4399.forumslib.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具类
 * <p>
 * A target that is a {@link Class} means a static member of that class; any other target means an
 * instance member, looked up in the target's class and then its superclasses. A field name may be a
 * dotted path, as in "mActionBar.mActionView". Failures are logged and give null or false.
 */
public class ReflectUtil {

    /**
     * Returns the first field with this name found from cls upward, so a subclass field hides a
     * superclass field of the same name. Interfaces are not searched, and null means no class in
     * the chain declares it.
     */
    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // try the superclass
            }
        }
        return null;
    }

    /**
     * Parameter types must match the declared ones exactly, because getDeclaredMethod neither
     * widens nor boxes: a method taking int is not found with Integer.class.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            }
        }
        return null;
    }

    private static Object getFieldValue(Object target, String name) throws IllegalAccessException {
        if (target == null) {
            return null;
        }
        // A Class object as target selects a static field, so a Class value met partway along a
        // path is also read as static.
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        Field field = findField(cls, name);
        if (field == null) {
            return null;
        }
        return field.get(isStatic ? null : target);
    }

    /**
     * 读取字段的值
     *
     * @param target    对象，或类（读取静态字段）
     * @param fieldPath 字段名，可用"."连接多级字段
     * @return 字段的值，失败时返回 null
     */
    public static Object get(Object target, String fieldPath) {
        try {
            Object value = target;
            // Example: "mActionBar.mActionView" reads mActionBar from target, then mActionView
            // from that value. A null value or a missing field at any step ends with null.
            for (String name : fieldPath.split("\\.")) {
                value = getFieldValue(value, name);
                if (value == null) {
                    return null;
                }
            }
            return value;
        } catch (Throwable e) {
            MyLog.w("ReflectUtil", e);
            return null;
        }
    }

    /**
     * 设置字段的值
     *
     * @param target    对象，或类（设置静态字段）
     * @param fieldPath 字段名，可用"."连接多级字段，最后一级为要设置的字段
     * @param value     新值
     * @return 是否设置成功
     */
    public static boolean set(Object target, String fieldPath, Object value) {
        try {
            // For "a.b.c" the owner is get(target, "a.b") and the name is "c". With no dot, index
            // is -1, the owner is target and substring(0) is the whole path.
            int index = fieldPath.lastIndexOf('.');
            Object owner = index == -1 ? target : get(target, fieldPath.substring(0, index));
            String name = fieldPath.substring(index + 1);
            if (owner == null) {
                return false;
            }
            boolean isStatic = owner instanceof Class;
            Class<?> cls = isStatic ? (Class<?>) owner : owner.getClass();
            Field field = findField(cls, name);
            if (field == null) {
                return false;
            }
            // Field.set unboxes wrapper values into primitive fields, which is why convert can
            // return boxed numbers.
            field.set(isStatic ? null : owner, convert(field.getType(), value));
            return true;
        } catch (Throwable e) {
            MyLog.w("ReflectUtil", e);
            return false;
        }
    }

    /**
     * A text value (as a URL carries it) set into a number field is converted to that number.
     */
    private static Object convert(Class<?> type, Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        // Example: "42" set into an int field becomes Integer 42. "4.5" set into an int field
        // throws NumberFormatException, which set turns into false. For other field types, such as
        // boolean, the text is passed on unchanged.
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        return value;
    }

    /**
     * 调用无参方法
     */
    public static Object invoke(Object target, String methodName) {
        // An empty type array matches only the overload with no parameters, and args is then an
        // empty array.
        return invoke(target, methodName, new Class[0]);
    }

    /**
     * 调用方法
     *
     * @param target         对象，或类（调用静态方法）
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param args           参数
     * @return 方法的返回值，失败时返回 null
     */
    public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            boolean isStatic = target instanceof Class;
            Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
            Method method = findMethod(cls, methodName, parameterTypes);
            if (method == null) {
                return null;
            }
            // Static methods get a null instance. An exception thrown by the method itself arrives
            // wrapped in InvocationTargetException and also ends as null, as does the result of a
            // void method.
            return method.invoke(isStatic ? null : target, args);
        } catch (Throwable e) {
            MyLog.w("ReflectUtil", e);
            return null;
        }
    }

    /**
     * 按类名加载类，失败时返回 null
     */
    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            MyLog.w("ReflectUtil", e);
            return null;
        }
    }

    /**
     * 用无参构造方法创建实例，失败时返回 null
     */
    public static Object newInstance(String className) {
        try {
            Class<?> cls = Class.forName(className);
            // getDeclaredConstructor() also finds a private no-argument constructor, which
            // setAccessible then opens. A class without a no-argument constructor gives null.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable e) {
            MyLog.w("ReflectUtil", e);
            return null;
        }
    }

    /**
     * 输出对象的类名和所有字段（含父类字段）的值，如 "Foo{a=1, b=x}"
     */
    public static String dumpObjectInfo(Object object) {
        if (object == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(object.getClass().getSimpleName()).append('{');
        boolean first = true;
        // A class's own fields come first, then each superclass's, stopping before Object, and
        // static fields are skipped. Example: Sub with field a, extending Base with field b, gives
        // "Sub{a=..., b=...}". Values go through StringBuilder.append, so objects print with their
        // toString and null prints as null.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(field.getName()).append('=');
                try {
                    field.setAccessible(true);
                    sb.append(field.get(object));
                } catch (Throwable e) {
                    // An unreadable field prints as '?' so that one failure does not stop the
                    // dump.
                    sb.append('?');
                }
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
