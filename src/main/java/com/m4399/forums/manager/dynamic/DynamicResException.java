/*
 * Checked exception for dynamic resource swaps; its flag marks failures raised while restoring
 * originals rather than replacing them.
 */
package com.m4399.forums.manager.dynamic;

/**
 * 资源动态加载异常
 */
public class DynamicResException extends Exception {

    private boolean restoreFlag = false;

    public boolean isRestoreException(){
        return restoreFlag;
    }

    DynamicResException(String msg,boolean resException) {
        super(msg);
        this.restoreFlag = resException;
    }

    DynamicResException(String msg) {
        this(msg,false);
    }
}
