// Stand-in for the kmgAndroid helper library, which can't be had: a key-value store kept as JSON in SharedPreferences.
package com.kmgAndroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

public class kmgKvdb {
    private static final String PrefsName = "kmgKvdb";

    // Dates are kept as epoch milliseconds, so they read back exactly, whatever the locale.
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            })
            .create();

    /** Answers the value stored under key, or null when the key was never set. */
    public static <T> T Get(String key, Class<T> cls) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /** Stores value under key at once; a null value removes the key. */
    public static void Set(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        editor.commit();
    }

    private static SharedPreferences prefs() {
        return kmgContext.GetAppContext().getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }
}
