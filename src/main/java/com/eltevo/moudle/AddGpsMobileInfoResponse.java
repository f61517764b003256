/*
 * Response for AddGpsMobileInfo with no extra fields. Its parseJSONObject only calls the base
 * parser.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

/**
 * 
 * 功用：添加物体GPS位置信息响应
 */
public class AddGpsMobileInfoResponse extends Response {

    public static final int UID_PWD_ERROR = 1001;

    @Override
    protected void parseJSONObject(JSONObject jsonObject)
                                                         throws JSONException,
    Exception {
        super.parseJSONObject(jsonObject);
    }

}
