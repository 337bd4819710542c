/*
 * Declares five fixed constants; their declaration order sets each ordinal value.
 */
package com.quavorio.firebase;

public enum EnumFBVAEventType {
    OFF,
    GA,
    ALEX,
    XIAOWEI,
    NATIVE
}
