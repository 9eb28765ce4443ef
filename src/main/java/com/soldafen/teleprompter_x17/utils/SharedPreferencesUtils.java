/*
 * Wraps Android SharedPreferences in static getters and setters addressed by file name and key,
 * and stores whole objects as JSON through one Gson. init must run first, because every call goes
 * through sp, which reads the stored context. Writes use apply, so later reads see them at once
 * while the disk write happens in the background. The object getters give null or an empty
 * collection when nothing is stored under the key.
 */
package com.soldafen.teleprompter_x17.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldafen.teleprompter_x17.custom.DocumentPlayBean;
import com.soldafen.teleprompter_x17.custom.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Preferences of the app; the first argument of each call names the preferences file. Objects are
 * stored as JSON.
 */
public class SharedPreferencesUtils {

    private static Context context;
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        // The application context is kept, so holding it in a static field doesn't keep an
        // activity alive.
        SharedPreferencesUtils.context = context.getApplicationContext();
    }

    private static SharedPreferences sp(String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue) {
        return sp(fileName).getBoolean(key, defValue);
    }

    public static void putBoolean(String fileName, String key, boolean value) {
        sp(fileName).edit().putBoolean(key, value).apply();
    }

    public static String getString(String fileName, String key, String defValue) {
        return sp(fileName).getString(key, defValue);
    }

    public static void putString(String fileName, String key, String value) {
        sp(fileName).edit().putString(key, value).apply();
    }

    public static int getInt(String fileName, String key, int defValue) {
        return sp(fileName).getInt(key, defValue);
    }

    public static void putInt(String fileName, String key, int value) {
        sp(fileName).edit().putInt(key, value).apply();
    }

    public static void deleteValue(String fileName, String key) {
        sp(fileName).edit().remove(key).apply();
    }

    private static <T> T getObject(String fileName, String key, java.lang.reflect.Type type) {
        // A missing key returns null without calling Gson; otherwise Gson builds a new object of
        // the requested type from the stored text.
        String json = sp(fileName).getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private static void putObject(String fileName, String key, Object value) {
        // A null value is written as a null string, which SharedPreferences treats as removing the
        // key, so the matching getter then returns null or empty.
        putString(fileName, key, value == null ? null : gson.toJson(value));
    }

    /**
     * A separate copy of the stored user, or null when none is stored.
     */
    public static User getUser(String fileName, String key) {
        return getObject(fileName, key, User.class);
    }

    public static void setUser(String fileName, String key, User user) {
        putObject(fileName, key, user);
    }

    public static HashMap<String, String> getFirstLineMap(String fileName, String key) {
        // The TypeToken keeps the generic type that HashMap.class would lose to erasure, so Gson
        // builds the map with String keys and values.
        HashMap<String, String> map = getObject(fileName, key, new TypeToken<HashMap<String, String>>() {}.getType());
        return map == null ? new HashMap<>() : map;
    }

    public static void setFirstLineMap(String fileName, String key, HashMap<String, String> map) {
        putObject(fileName, key, map);
    }

    /**
     * Bold marks of a document, keyed by its path; empty when none are stored.
     */
    public static ArrayList<IndexRange> getBoldMarks(String fileName, String key) {
        ArrayList<IndexRange> marks = getObject(fileName, key, new TypeToken<ArrayList<IndexRange>>() {}.getType());
        // Missing marks give an empty list rather than null, so callers can iterate without a
        // check.
        return marks == null ? new ArrayList<>() : marks;
    }

    public static void setBoldMarks(String fileName, String key, ArrayList<IndexRange> marks) {
        putObject(fileName, key, marks);
    }

    /**
     * Null before the first save.
     */
    public static DocumentPlayBean getDocumentPlayBean(String fileName, String key) {
        return getObject(fileName, key, DocumentPlayBean.class);
    }

    public static void putDocumentPlayBean(String fileName, String key, DocumentPlayBean bean) {
        putObject(fileName, key, bean);
    }
}
