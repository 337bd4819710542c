package com.quavorio.sdk.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtil {
    public static final Gson json = new GsonBuilder()
            .registerTypeHierarchyAdapter(Bundle.class, new BundleAdapter()).create();

    public static Gson getJson() {
        return json;
    }

    /**
     * The app keeps analytics bundles of strings as JSON (the OTA reconnect record): a bundle is
     * written as an object of its values, not field by field (its class loader is no data).
     */
    private static class BundleAdapter implements JsonSerializer<Bundle>, JsonDeserializer<Bundle> {
        @Override
        public JsonElement serialize(Bundle bundle, Type type, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            for (String key : bundle.keySet()) {
                object.addProperty(key, String.valueOf(bundle.get(key)));
            }
            return object;
        }

        @Override
        public Bundle deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue().getAsString());
            }
            return bundle;
        }
    }
}
