/*
 * Immutable value bundling light elements, a motion value and a color.
 */
package com.quavorio.sdk.utils

data class CustomLightPattern(
    val lightElements: LightElements,
    val motionValue: Int,
    val color: Color
)
