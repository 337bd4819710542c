package com.quavorio.sdk.utils

/** Used only by the PartyBox-era control interfaces, which nothing implements; no values known. */
enum class SoloPatternMode
