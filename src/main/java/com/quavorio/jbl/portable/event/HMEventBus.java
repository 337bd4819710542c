/*
 * Process-wide publish/subscribe hub for HMEvent objects. getDefault lazily creates one shared
 * instance. register stores each listener behind a weak reference, unRegister drops the matching
 * entry, and post hands the event to every listener still reachable. Because only weak references
 * are held, a listener that is garbage-collected without being unregistered simply stops receiving
 * events.
 */
package com.quavorio.jbl.portable.event;

import com.quavorio.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HMEventBus {
    private static final String TAG =  "HMEvent";
    /**
     * Listener identity is decided by equals on the referent, so registering an equal listener a
     * second time adds nothing and logs nothing.
     */
    private List<WeakReference<EventListener>> eventWeakReferenceList = new ArrayList<>();

    private HMEventBus() { }

    private static volatile HMEventBus instance;

    public static HMEventBus getDefault(){
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully constructed instance, and the second check inside the lock stops two racing
        // threads from each creating one.
        if (instance == null) {
            synchronized (HMEventBus.class) {
                if(instance == null) {
                    instance = new HMEventBus();
                }
            }
        }
        return instance;
    }


    public void register(EventListener eventReceiver) {
        if (eventReceiver == null){
            Logger.d(TAG,"event listener  is null");
            return;
        }
        Optional<WeakReference<EventListener>> result = eventWeakReferenceList.stream().filter(eventListener -> eventReceiver.equals(eventListener.get())).findFirst();
        if (!result.isPresent()){
            WeakReference<EventListener> weakRef = new WeakReference<>(eventReceiver);
            eventWeakReferenceList.add(weakRef);
            Logger.d(TAG,"register listener" + weakRef.get().toString());
        }
    }

    public void unRegister(EventListener eventReceiver) {
        if (eventReceiver == null){
            Logger.d(TAG,"event listener  is null");
            return;
        }
        Optional<WeakReference<EventListener>> result = eventWeakReferenceList.stream().filter(eventListener -> eventReceiver.equals(eventListener.get())).findFirst();
        if (result.isPresent()){
            Logger.d(TAG,"unregister listener" + result.get().toString());
            eventWeakReferenceList.remove(result.get());
        }
    }

    public void post(HMEvent event){
        if (eventWeakReferenceList == null){
            Logger.d(TAG,"event list is null");
            return;
        }
        // Delivery is synchronous on the caller's thread and follows registration order; cleared
        // references are skipped.
        eventWeakReferenceList.stream().forEach(eventListenerWeakReference -> {
            EventListener eventListener = eventListenerWeakReference.get();
            if(eventListener != null) {
                Logger.d(TAG,"notify event" + event.toString());
                eventListener.onReceive(event);
            }
        });
    }
}
