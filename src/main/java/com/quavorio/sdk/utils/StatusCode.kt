/*
 * A one-value enum: STATUS_SUCCESS is the only status code it can express.
 */
package com.quavorio.sdk.utils

enum class StatusCode {
    STATUS_SUCCESS
}
