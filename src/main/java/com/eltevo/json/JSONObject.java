/*
 * Wraps the platform's org.json.JSONObject so callers see only this package's types. Each get or
 * put that can fail turns the platform's JSONException into this package's checked JSONException,
 * keeping its message and carrying the original as cause. The opt methods instead return the
 * platform's defaults and never throw. Nested objects and arrays come back wrapped around the
 * platform's own instances.
 */
package com.eltevo.json;

/**
 * A JSON object; the work is done by the platform's org.json.JSONObject.
 */
public class JSONObject {

    final org.json.JSONObject object;

    /**
     * Stores the given platform object as it is, so a change made through either one is seen by
     * both; getJSONObject here and in JSONArray use this to hand out nested values.
     */
    JSONObject(org.json.JSONObject object) {
        this.object = object;
    }

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) throws JSONException {
        try {
            object = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            object.put(key, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    /**
     * Boxes the int and goes through put(String, Object), so the error handling is the same.
     */
    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public int getInt(String key) throws JSONException {
        try {
            return object.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) throws JSONException {
        try {
            return object.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key) throws JSONException {
        try {
            return object.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        try {
            return new JSONObject(object.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(object.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Gives 0 when the key is missing or its value can't be read as a number.
     */
    public int optInt(String key) {
        return object.optInt(key);
    }

    public String optString(String key) {
        return object.optString(key);
    }

    public boolean optBoolean(String key) {
        return object.optBoolean(key);
    }

    public JSONArray optJSONArray(String key) {
        org.json.JSONArray array = object.optJSONArray(key);
        return array == null ? null : new JSONArray(array);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
