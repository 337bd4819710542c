/*
 * Holds serializable OTA counters (duration, failure and success) as ints that default to 0, with
 * plain accessors and no isChanged check.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class OTAStatusAnalytics implements Serializable {

    private int Duration;

    private int Failure;

    private int Success;

    public int getDuration() {
        return Duration;
    }

    public int getFailure() {
        return Failure;
    }

    public int getSuccess() {
        return Success;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

    public void setFailure(int Failure) {
        this.Failure = Failure;
    }

    public void setSuccess(int Success) {
        this.Success = Success;
    }
}
