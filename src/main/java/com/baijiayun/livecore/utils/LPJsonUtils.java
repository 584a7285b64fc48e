package com.baijiayun.livecore.utils;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The room's JSON: snake_case field names on the wire, enums by name. */
public class LPJsonUtils {
    /**
     * Java field names map to snake_case, so docId is read and written as doc_id.
     */
    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** Null for a null or empty string. */
    public static JsonObject toJsonObject(String json) {
        // Malformed JSON throws Gson's exception rather than returning null.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, JsonObject.class);
    }

    /** Null when the object does not serialize to a JSON object. */
    public static JsonObject toJsonObject(Object o) {
        JsonElement e = gson.toJsonTree(o);
        // For example, a String, a number or null serializes to a non-object and gives null.
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static String toString(Object o) {
        return gson.toJson(o);
    }

    public static <T> T parseString(String json, Class<T> c) {
        return gson.fromJson(json, c);
    }
}
