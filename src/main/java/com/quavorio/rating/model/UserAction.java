/*
 * Declares four UserAction constants, ACTION_NONE through ACTION_NEVER, carrying no data and no
 * behavior.
 */
package com.quavorio.rating.model;

public enum UserAction {

    ACTION_NONE,

    ACTION_RATE_US,

    ACTION_NOT_NOW,

    ACTION_NEVER
}
