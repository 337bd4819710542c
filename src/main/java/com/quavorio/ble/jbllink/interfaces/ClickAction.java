package com.quavorio.ble.jbllink.interfaces;

/**
 * No-op callback. Callers and subclasses use different names for the same 0-argument call, so
 * each caller's name passes down the chain perform -> onComplete -> onClick -> execute and
 * reaches whichever one the subclass overrides.
 */
public class ClickAction {
    public void execute() {
    }

    public void onClick() {
        execute();
    }

    public void onComplete() {
        onClick();
    }

    public void perform() {
        onComplete();
    }

    public void performClick() {
        perform();
    }

    public void onItemClick() {
        perform();
    }

    public <T> void onProgress(T total, T current) {
    }

    public <T> void onResult(T result) {
    }
}
