package com.quavorio.jblconnectplus.logging;

import com.quavorio.jblconnectplus.core.log.DebugLog;

/** The connect-plus log under the name some of its files use (the calls are DebugLog's). */
public class AppLog extends DebugLog {
}
