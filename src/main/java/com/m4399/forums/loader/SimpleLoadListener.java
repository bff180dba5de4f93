/*
 * Implements the loader, provider and drawable listener interfaces with empty methods. One
 * subclass can therefore serve CursorDataLoader, DrawableCache and provider loads while overriding
 * only the callbacks it needs. Because no method is abstract here, an anonymous subclass with no
 * overrides is valid and ignores every event.
 */
package com.m4399.forums.loader;

import android.graphics.drawable.Drawable;

import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

import java.util.List;

/**
 * 各加载回调的空实现，子类按需重写
 */
public abstract class SimpleLoadListener implements LoadCallback, OnProviderLoadListener, DrawableLoadListener {

    /**
     * The ApiRequest overloads of onLoadSuccess and onLoadFailure differ from the drawable ones by
     * parameter list, so overriding one leaves the other empty.
     */
    @Override
    public void onLoadStart(ApiRequest request) {
    }

    @Override
    public void onLoading(ApiRequest request,int total,int current) {
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
    }

    @Override
    public void onLoadFailure(Throwable throwable, ApiRequest request) {

    }

    @Override
    public void onLoadEnd(ApiRequest request) {
    }

    @Override
    public void onLoadSuccess(Drawable drawable) {

    }

    @Override
    public void onLoadFailure(Throwable throwable) {

    }

    @Override
    public void onError(Throwable exception, String desc, StatusCode statusCode) {

    }

    @Override
    public void onLoaded(List<?> collection) {

    }

    @Override
    public void onStart() {

    }
}
