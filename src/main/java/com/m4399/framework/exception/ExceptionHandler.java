package com.m4399.framework.exception;

/**
 * 闪退时按异常类型处理的处理器，由 {@link CrashHandler#registerExceptionHandler(ExceptionHandler)} 注册
 */
public interface ExceptionHandler {

    /**
     * @param ex            异常
     * @param exceptionInfo 异常堆栈字符串
     * @return 是否由本处理器处理
     */
    boolean match(Throwable ex, String exceptionInfo);

    /**
     * @return 处理结果，按位：1 忽略异常，2 交给原有的异常处理器，4 杀掉进程；6 表示不干预
     */
    int handle(Throwable ex);
}
