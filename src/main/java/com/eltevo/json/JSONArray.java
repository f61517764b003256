package com.eltevo.json;

/**
 * A JSON array; the work is done by the platform's org.json.JSONArray.
 */
public class JSONArray {

    private final org.json.JSONArray array;

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
