/*
 * Passes a tag and message to Logger.log, which writes them at debug level.
 */
package com.quavorio.log;

public class LogHelper {
    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
