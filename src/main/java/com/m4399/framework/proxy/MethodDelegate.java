package com.m4399.framework.proxy;

import java.lang.reflect.Method;

/**
 * 代理方法调用前后的回调
 */
public abstract class MethodDelegate {

    /**
     * 调用前执行；返回非null时不再调用目标方法
     */
    public abstract Object beforeInvoke(Object target, Method invokingMethod, Object[] args);

    /**
     * 调用后执行，返回值作为代理方法的返回值
     *
     * @param beforeInvokeData beforeInvoke的返回值
     * @param invokeReturn     目标方法的返回值，未调用时为null
     */
    public abstract Object afterInvoke(Object target, Method invokingMethod, Object[] args, Object beforeInvokeData, Object invokeReturn);
}
