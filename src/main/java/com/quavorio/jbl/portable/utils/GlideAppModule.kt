/*
 * Marks the app's Glide module so Glide's annotation processor generates the app-level API.
 */
package com.quavorio.jbl.portable.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideAppModule : AppGlideModule() {
}
