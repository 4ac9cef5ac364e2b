package com.zalrelin.football.league.helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a key of a JSONObject; a missing key or a JSON null gives the type's empty value
 * ("" / empty object / empty array / 0 / false) instead of an exception. A value of the wrong
 * type still throws JSONException.
 */
public class SFUtilsJson {

    public static JSONObject ensureNonNullJObj(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? new JSONObject() : jsonObject.getJSONObject(key);
    }

    public static JSONArray ensureNonNullJArray(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? new JSONArray() : jsonObject.getJSONArray(key);
    }

    public static String ensureNonNullString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? "" : jsonObject.getString(key);
    }

    public static long ensureNonNullLong(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? 0 : jsonObject.getLong(key);
    }

    public static int ensureNonNullInt(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? 0 : jsonObject.getInt(key);
    }

    public static boolean ensureNonNullBool(JSONObject jsonObject, String key) throws JSONException {
        return !jsonObject.isNull(key) && jsonObject.getBoolean(key);
    }

    public static float ensureNonNullFloat(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? 0 : (float) jsonObject.getDouble(key);
    }
}
