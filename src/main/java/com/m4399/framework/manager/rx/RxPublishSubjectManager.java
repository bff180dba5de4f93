/*
 * Lazily created singleton that throttles what is pushed onto PublishSubjects, per string key.
 */
package com.m4399.framework.manager.rx;

import rx.subjects.PublishSubject;

import java.util.HashMap;

public class RxPublishSubjectManager {
    private static RxPublishSubjectManager instance;

    private HashMap<String,Long> lastSendTimes = new HashMap<>();

    public static RxPublishSubjectManager getInstance(){
        synchronized (RxPublishSubjectManager.class) {
            if(instance == null){
                instance = new RxPublishSubjectManager();
            }
        }
        return instance;
    }

    public <T> void sendPublishSubject(String key,T t,PublishSubject<T> subject){
        // A key that has never been sent counts as last sent at 0, so its first value always
        // passes.
        long lastSendTime = lastSendTimes.get(key) == null ? 0 : lastSendTimes.get(key);
        // The value is forwarded only when more than 100 ms have passed since the last forwarded
        // value for this key; dropped values do not reset the timer.
        if(System.currentTimeMillis()-lastSendTime>100){
            lastSendTimes.put(key,System.currentTimeMillis());
            subject.onNext(t);
        }
    }
}
