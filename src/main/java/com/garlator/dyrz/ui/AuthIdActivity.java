/*
 * Shows the identity screen with name and ID-number fields. On click it checks the fields in order
 * and passes both values to authId.
 */
package com.garlator.dyrz.ui;

import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

public class AuthIdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameET;
    private EditText mIdET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
    }

    @Override
    protected void initializeViews() {
        showTitle("身份认证");
        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        this.hideKeyBoard();
        String nameStr = mNameET.getText().toString();
        String idStr = mIdET.getText().toString();
        // The first failing check shows one short toast and stops. Both fields must be non-empty,
        // and the ID number must also pass ValidateUtils.validateIdentityCard before authId is
        // called.
        if (nameStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        } else if (idStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
        } else if (!ValidateUtils.validateIdentityCard(idStr)) {
            T.showShort(getApplicationContext(), "身份证号有误!");
        } else {
            authId(nameStr, idStr);
        }
    }

    private void authId(String name, String identify) {

    }
}
