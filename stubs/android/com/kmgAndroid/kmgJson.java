// Stand-in for the kmgAndroid helper library, which can't be had: JSON decoding with Gson.
package com.kmgAndroid;

import com.google.gson.Gson;

public class kmgJson {
    private static final Gson gson = new Gson();

    public static <T> T UnmarshalFromString(String s, Class<T> cls) {
        return gson.fromJson(s, cls);
    }
}
