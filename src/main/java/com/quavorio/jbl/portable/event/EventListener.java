/*
 * Callback through which HMEventBus delivers each posted HMEvent to a subscriber.
 */
package com.quavorio.jbl.portable.event;

public interface EventListener {
    void onReceive(HMEvent event);
}
