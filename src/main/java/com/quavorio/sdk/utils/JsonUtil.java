package com.quavorio.sdk.utils;

import com.google.gson.Gson;

public class JsonUtil {
    public static final Gson json = new Gson();

    public static Gson getJson() {
        return json;
    }
}
