/*
 * Declares three RatingGuideType constants with no fields or methods, so each value is identified
 * only by name and ordinal.
 */
package com.quavorio.rating.model;

public enum RatingGuideType {

    RATING_NONE,

    RATING_WITH_NOT_NOW,

    RATING_WITH_NEVER
}
