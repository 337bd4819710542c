package com.quavorio.jblconnectplus.engine.utils;

/** Where the connect-plus part keeps downloaded firmware (set from the app's files folder). */
public class AppPaths {
    public static String otaFolderPath = "";
}
