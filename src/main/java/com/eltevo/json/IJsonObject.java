/*
 * A contract for types that turn themselves into a JSONObject, which may throw JSONException.
 */
package com.eltevo.json;

public abstract interface IJsonObject {

	JSONObject toJSONObject() throws JSONException;

}
