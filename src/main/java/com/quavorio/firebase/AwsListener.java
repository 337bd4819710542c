/*
 * Callback that reports whether an upload to the server succeeded.
 */
package com.quavorio.firebase;

public interface AwsListener {
    void onUploadServer(boolean success);
}
