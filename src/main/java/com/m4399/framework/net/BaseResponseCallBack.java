/*
 * Callback base that remembers the looper of the thread that built it, so runOnHandler can post
 * work back to that thread.
 */
package com.m4399.framework.net;

import android.os.Handler;
import android.os.Looper;

/**
 * okhttp只支持同步或异步，不支持Handler的形式，由子类决定要不要统一走Handler途径
 * <p/>
 */
abstract class BaseResponseCallBack implements ICallBack {

    private Handler handler;

    BaseResponseCallBack() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
    }

    void runOnHandler(Runnable runnable) {
        // Runs inline when built on a thread without a looper, or when already on that looper.
        if (handler != null && Looper.myLooper() != handler.getLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

}
