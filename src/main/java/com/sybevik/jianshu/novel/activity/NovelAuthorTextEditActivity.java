/*
 * Single-field text editor for a notebook, reused for the name (type 1, capped at 50 characters)
 * and the intro (type 2, capped at 500). onCreate reads the notebook and type, builds the toolbar
 * and the live character counter, then loads the current value into the field. The confirm button
 * returns the text under a key chosen by the type, and the nav icon closes without a result.
 */
package com.sybevik.jianshu.novel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 编辑连载相关文本的界面，eg. 名称，介绍
 */
public class NovelAuthorTextEditActivity extends BaseJianShuActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView countView;
    private TextView descCountView;
    private EditText editText;

    private Notebook notebook;

    // 1: 编辑名称, 2: 编辑简介
    private int editType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_name_edit);
        getDataFromIntent();
        initView();
        // initData runs after initView because it writes into the views that initView looks up.
        initData();
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        notebook = (Notebook) intent.getSerializableExtra("NOVEL_MODEL");
        editType = intent.getIntExtra("NOVEL_EDIT_TYPE", -1);
        if (notebook == null) {
            finish();
        }
    }

    private void initData() {
        if (notebook == null) {
            return;
        }
        String name = notebook.getName();
        String intro = notebook.getIntro();
        switch (editType) {
            case 1:
                titleView.setText("设置作品名称");
                // The length filter is set before the text is filled in, so typing stops at 50
                // characters, matching the "/50" counter.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                descCountView.setText("名称不超过50中文字符");
                fillEditText(name);
                break;
            case 2:
                titleView.setText("设置作品简介");
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                descCountView.setText("简介不超过500中文字符");
                fillEditText(intro);
                break;
        }
    }

    private void fillEditText(String text) {
        // With empty text the field stays blank, and the counter stays unset until the first edit.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // setText also fires afterTextChanged, so the counter shows the loaded length at once, for
        // example "12/50" for a 12-character name.
        editText.setText(text);
        int length = editText.getText().length();
        // Places the cursor at the end of the loaded text so typing continues after it.
        editText.setSelection(length);
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_nav).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.toolbar_tv);
        TextView textView = (TextView) findViewById(R.id.toolbar_add);
        textView.setVisibility(View.VISIBLE);
        textView.setText("确定");
        textView.setTextColor(getResources().getColor(R.color.red_ea6f5a));
        textView.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        editText = (EditText) findViewById(R.id.et_content);
        countView = (TextView) findViewById(R.id.num_account);
        descCountView = (TextView) findViewById(R.id.num_desc);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the whole current buffer, not of the changed part.
                Editable editable = editText.getText();
                int length = editable.length();
                switch (editType) {
                    case 1:
                        countView.setText(length + "/50");
                        break;
                    case 2:
                        countView.setText(length + "/500");
                        break;
                }
            }
        });

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_nav) {
            // Leaving through the nav icon sets no result, so the caller's RESULT_OK check skips
            // the change.
            finish();
        } else if (id == R.id.toolbar_add) {
            Editable editText1 = editText.getText();
            switch (editType) {
                case 1:
                    // The text is returned as typed, and may be empty. The caller stores it
                    // without further checks.
                    finishWithResult("KEY_NOVEL_EDIT_NAME", editText1.toString());
                    break;
                case 2:
                    finishWithResult("KEY_NOVEL_EDIT_INTRO", editText1.toString());
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The caller's request code must match what it checks on return, for example 2206 for the name
     * and 2207 for the intro in NovelAuthorEditActivity.
     */
    public static void start(Activity activity, Notebook notebook, int type, int requestCode) {
        Intent intent = new Intent(activity, NovelAuthorTextEditActivity.class);
        intent.putExtra("NOVEL_MODEL", notebook);
        intent.putExtra("NOVEL_EDIT_TYPE", type);
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithResult(String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
