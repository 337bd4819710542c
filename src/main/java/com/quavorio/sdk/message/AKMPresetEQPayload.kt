package com.quavorio.sdk.message

/** The preset payload of the products with the AKM DSP; its bands are sent as the default's. */
class AKMPresetEQPayload : DefaultPresetEQPayload()
