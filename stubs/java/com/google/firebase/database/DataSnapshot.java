/*
 * Stand-in for the Firebase Realtime Database (DataSnapshot): holds the JSON node a read
 * returned. A missing child gives a snapshot whose value is null.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public DataSnapshot child(String key) {
        if (value != null && value.isJsonObject()) {
            return new DataSnapshot(value.getAsJsonObject().get(key));
        }
        return new DataSnapshot(null);
    }

    /** The value converted by Gson: a JSON string gives a String; null or missing gives null. */
    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }
}
