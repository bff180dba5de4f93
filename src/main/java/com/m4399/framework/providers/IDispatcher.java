package com.m4399.framework.providers;

import com.m4399.framework.models.Invoker;
import com.m4399.framework.net.ILoadPageEventListener;

import org.json.JSONObject;

/**
 * 服务器返回码的自定义分发
 */
public interface IDispatcher {

    /**
     * 该返回码是否由分发器处理
     */
    boolean isDispatch(int code);

    /**
     * 处理返回码，返回true时不再回调listener的onFailure
     *
     * @param invoker 调用listener.onFailure的Invoker，可能为null
     */
    boolean dispatch(int code, NetworkDataProvider provider, ILoadPageEventListener listener, JSONObject result, Invoker invoker);
}
