/*
 * Thin Gson helpers over one shared Gson instance for turning JSON into beans, lists and string
 * maps, and objects back into JSON.
 */
package com.valvotra.jiguang.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }

    //cls为null时按原样取出各项（字符串即为String）
    public static <T> List<T> changeGsonToList(String gsonString, Class<T> cls) {
        // Builds the List<cls> type at runtime so elements come out as cls, not as generic maps.
        return gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls == null ? Object.class : cls).getType());
    }

    public static String createGsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Every value must be a JSON string, e.g. {"a":"1"}.
     */
    public static Map<String, String> changeGsonToMaps(String gsonString) {
        return gson.fromJson(gsonString, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public static List<Map<String, String>> changeGsonToListMaps(String gsonString) {
        return gson.fromJson(gsonString, new TypeToken<List<Map<String, String>>>() {
        }.getType());
    }
}
