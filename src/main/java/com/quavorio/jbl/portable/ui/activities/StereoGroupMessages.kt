package com.quavorio.jbl.portable.ui.activities

internal fun NonLLStereoActivity.scheduleStereoGroupMessages() {
    // 2027 is not removed first, so repeated calls can queue several.
    messageHandler.sendEmptyMessageDelayed(2027, 500L)
    // Restart the pending 2039 message rather than queueing a second one
    messageHandler.removeMessages(2039)
    messageHandler.sendEmptyMessageDelayed(2039, 25000L)
}
