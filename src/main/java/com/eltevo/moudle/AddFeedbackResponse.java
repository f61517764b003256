/*
 * Response for AddFeedback that adds no fields; all parsing is left to the base Response.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

public class AddFeedbackResponse extends Response {

    public static final int UID_PWD_ERROR = 1001;

    @Override
    protected void parseJSONObject(JSONObject jsonObject)
                                                          throws JSONException,
    Exception {
        super.parseJSONObject(jsonObject);
    }

}
