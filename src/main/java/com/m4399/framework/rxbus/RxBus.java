/*
 * Keeps one shared list of (target, method, tag) entries. register scans a target's class chain
 * for one-parameter @Subscribe methods and adds one entry per tag. unregister drops every entry
 * for that exact object. post picks the matching entries under the list's lock, then calls them
 * later on the Android main thread. Every access to the list locks the list itself, so register,
 * unregister and post may be called from any thread.
 */
package com.m4399.framework.rxbus;

import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import common.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 按标签分发的事件总线：register的对象中带@Subscribe的方法在主线程接收对应标签的事件
 */
public class RxBus {
    private static RxBus instance;

    private final List<SubscriberMethod> subscribers = new ArrayList<>();

    /**
     * The instance is created lazily under the class lock, and every call takes that lock, even
     * after creation.
     */
    public static RxBus get() {
        synchronized (RxBus.class) {
            if (instance == null) {
                instance = new RxBus();
            }
            return instance;
        }
    }

    public void register(Object target) {
        if (target == null) {
            return;
        }
        // Superclasses are walked too, stopping at Object, so inherited subscriber methods are
        // found. Registering the same object twice adds its entries twice, so it then receives
        // each event twice.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                // Lets private subscriber methods be invoked through reflection.
                method.setAccessible(true);
                for (Tag tag : subscribe.tags()) {
                    synchronized (subscribers) {
                        subscribers.add(new SubscriberMethod(target, method, tag.value()));
                    }
                }
            }
        }
    }

    public void unregister(Object target) {
        synchronized (subscribers) {
            for (int i = subscribers.size() - 1; i >= 0; i--) {
                // Entries are matched by identity, not equals, so only the exact registered object
                // is removed.
                if (subscribers.get(i).target == target) {
                    subscribers.remove(i);
                }
            }
        }
    }

    /**
     * 发送事件，参数类型与事件匹配的订阅方法会在主线程收到
     */
    public void post(String tag, final Object event) {
        // This is a snapshot: entries removed after post still get this event, and entries added
        // after post do not.
        final List<SubscriberMethod> receivers = new ArrayList<>();
        synchronized (subscribers) {
            for (SubscriberMethod subscriber : subscribers) {
                if (subscriber.tag.equals(tag) && subscriber.accepts(event)) {
                    receivers.add(subscriber);
                }
            }
        }
        if (receivers.isEmpty()) {
            return;
        }
        Observable.just(event).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                for (SubscriberMethod receiver : receivers) {
                    receiver.invoke(event);
                }
            }
        });
    }

    private static class SubscriberMethod {
        private final Object target;
        private final Method method;
        private final String tag;

        SubscriberMethod(Object target, Method method, String tag) {
            this.target = target;
            this.method = method;
            this.tag = tag;
        }

        boolean accepts(Object event) {
            // A null event matches every parameter type. A primitive parameter such as int never
            // matches a non-null event, because isInstance is always false for primitive classes.
            return event == null || method.getParameterTypes()[0].isInstance(event);
        }

        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (Exception e) {
                // A subscriber's exception arrives wrapped in InvocationTargetException; it is
                // logged and does not stop the remaining receivers in the loop.
                Logger.error(e, "RxBus invoke " + method);
            }
        }
    }
}
