package com.quavorio.remote.config;

/** Result of a remote config fetch, called on the main thread. */
public interface RemoteConfigCallback {

    void onSuccess();

    void onFailure();
}
