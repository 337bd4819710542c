package com.quavorio.sdk.ota

/** The DFU version a device reported, with the DFU status code (0 = none). */
class OTADfuInfo(val dfuVersion: String?, val dfuStatus: Int)
