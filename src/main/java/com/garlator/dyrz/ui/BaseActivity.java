/*
 * onCreate fixes the same order for every subclass: its layout, then the title and back-button
 * lookups, then initializeViews and initializeData. Because of that order, both init methods can
 * use left_back_btn and showTitle.
 */
package com.garlator.dyrz.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/**
 * SDK界面基类：依次调用 setContentView()、initializeViews()、initializeData()；
 * 每个布局都包含标题栏（标题 dyrz_title_tv、返回按钮 left_back_btn，默认隐藏）
 */
public abstract class BaseActivity extends Activity {

    //标题栏返回按钮
    protected View left_back_btn;
    private TextView mTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // If the layout lacks the view, findViewById gives null, and showTitle then throws
        // NullPointerException.
        mTitleTV = (TextView) findViewById(MResource.getIdByName(this, "id", "dyrz_title_tv"));
        left_back_btn = findViewById(MResource.getIdByName(this, "id", "left_back_btn"));
        initializeViews();
        initializeData();
    }

    protected abstract void setContentView();

    protected abstract void initializeViews();

    protected abstract void initializeData();

    //标题
    public void showTitle(String title) {
        mTitleTV.setText(title);
    }

    //隐藏软键盘
    public void hideKeyBoard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    //关闭界面
    public void finishActivity() {
        finish();
    }
}
