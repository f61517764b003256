/*
 * Collects a name and an ID-card number and returns them to the caller. onClickOK puts the two
 * texts into the "name" and "idcard" extras with RESULT_OK and finishes, while onClickCancel
 * leaves the same way as the back key.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.MResource;

/**
 * 输入身份信息
 */
public class IDCardActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdCardET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_idcard"));
    }

    @Override
    protected void initializeViews() {
        showTitle("输入身份信息");
        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "id_et_name"));
        mIdCardET = (EditText) findViewById(MResource.getIdByName(this, "id", "id_et_idcard"));
    }

    @Override
    protected void initializeData() {

    }

    public void onClickOK(View v) {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Texts are returned exactly as typed, with no trimming or checks; empty fields give empty
        // strings.
        bundle.putString("name", mNameET.getText().toString());
        bundle.putString("idcard", mIdCardET.getText().toString());
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onClickCancel(View v) {
        // No result is set on this path, so the caller receives the Activity default of
        // RESULT_CANCELED.
        super.onBackPressed();
    }
}
