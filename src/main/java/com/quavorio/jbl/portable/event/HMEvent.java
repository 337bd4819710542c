package com.quavorio.jbl.portable.event;

/**
 * An event on HMEventBus, named by one of the HMEventConstants strings.
 */
public class HMEvent {

    private final String name;

    public HMEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "HMEvent{" + name + "}";
    }
}
