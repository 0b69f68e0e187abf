/*
 * Null-tolerant wrappers around org.json. Each getter returns a fallback instead of throwing when
 * the key is missing, the value has the wrong type or the object is null, and each writer swallows
 * failures.
 */
package com.briretix.hr.q5nfcscanner.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static JSONObject toJSONObject(JSONArray data) {
        // Wraps the array under the key "data", e.g. [1,2] becomes {"data":[1,2]}.
        return toJSONObject(data, "data");
    }

    public static JSONObject toJSONObject(JSONArray data, String rootTagName) {
        try {
            // put throws JSONException on a null key, and that path returns null, so callers must
            // check the result.
            return new JSONObject().put(rootTagName, data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any failure, including a null jsonObject, is silently ignored and leaves the object
     * unchanged.
     */
    public static void addToJSONObject(JSONObject jsonObject, String tagName, Object data) {
        try {
            jsonObject.put(tagName, data);
        } catch (Exception e) {
        }
    }

    /**
     * Gives null when the key is absent, the value is not an object, or jsonObject itself is null.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String tagName) {
        JSONObject result = null;
        try {
            result = jsonObject.getJSONObject(tagName);
        } catch (Exception e) {
        }
        return result;
    }

    public static int getInt(JSONObject jsonObject, String tagName) {
        // The fallback is -1, so a missing key cannot be told apart from a stored -1.
        return getInt(jsonObject, tagName, -1);
    }

    public static int getInt(JSONObject jsonObject, String tagName, int defaultValue) {
        int result = defaultValue;
        try {
            // org.json's getInt also accepts numeric strings and truncates doubles, e.g. "12" or
            // 12.9 both give 12.
            result = jsonObject.getInt(tagName);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getString(JSONObject jsonObject, String tagName) {
        return getString(jsonObject, tagName, "");
    }

    public static String getString(JSONObject jsonObject, String tagName, String defaultValue) {
        String result = defaultValue;
        try {
            result = jsonObject.getString(tagName);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean getBoolean(JSONObject jsonObject, String tagName) {
        // Missing or non-boolean values give false; getBoolean also accepts the strings "true" and
        // "false".
        return getBoolean(jsonObject, tagName, false);
    }

    public static boolean getBoolean(JSONObject jsonObject, String tagName, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = jsonObject.getBoolean(tagName);
        } catch (Exception e) {
        }
        return result;
    }
}
