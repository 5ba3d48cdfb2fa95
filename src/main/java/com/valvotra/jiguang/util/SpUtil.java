/*
 * Stores strings in one private SharedPreferences file, named jiguang, through static get and set
 * helpers.
 */
package com.valvotra.jiguang.util;

import android.content.Context;

/**
 * 本地存储（SharedPreferences）
 */
public class SpUtil {

    private static final String FILE_NAME = "jiguang";

    //取出存储的值，从未存过的key返回""
    public static Object getData(Context context, String key) {
        // Typed as Object though it always holds a String, so callers cast or compare it.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setData(Context context, String key, String value) {
        // apply writes to disk in the background; the in-memory value is readable at once.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
