/*
 * Edits a default reward description passed in under "desc" and hands it back to the caller. The
 * done key and the title bar's confirm item both return the current text, using the field's hint
 * when the text is blank. That text comes back with RESULT_OK under the same "desc" key, and back
 * returns RESULT_CANCELED. Nothing is stored or sent over the network, so the caller sees the
 * value only through the result intent.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

public class SetRewardDefaultDescriptionActivity extends BaseActivity2 {

    private EditText descInput;
    private TextView saveMenuItem;

    /**
     * The caller chooses the request code and the text to prefill.
     */
    public static void start(Activity activity, int requestCode, String defaultDesc) {
        Intent intent = new Intent(activity, SetRewardDefaultDescriptionActivity.class);
        intent.putExtra("desc", defaultDesc);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(wrapWithTitlebar(R.layout.activity_set_reward_default_desc));

        initViews();
    }

    private void initViews() {

        String desc = getIntent().getStringExtra("desc");
        descInput = (EditText) findViewById(R.id.edit_default_desc);
        descInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    returnDescription(getInputDescription());
                }
                // Always false, so the done action stays unconsumed after returning the result.
                return handled;
            }
        });

        // Blank or whitespace-only incoming text is not set, so the field stays empty and shows
        // its hint, e.g. "  " is skipped.
        if (desc != null && desc.trim().length() > 0) {
            descInput.setText(desc);
        }

        TitlebarFragment mTopTitleBar = this.topTitleBar;
        if (mTopTitleBar != null) {
            // The confirm item is added only when the title bar exists.
            saveMenuItem = mTopTitleBar.addTextMenu(getString(R.string.que_ding), Menu.NONE);
            saveMenuItem
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnDescription(getInputDescription());
                        }
                    });
        }
    }

    private String getInputDescription() {
        // Whitespace-only text counts as empty, so "  " returns the hint. Non-blank text is
        // returned untrimmed.
        String desc = descInput.getText().toString();

        // An empty input falls back to the hint text
        if (desc.trim().length() == 0) {
            desc = descInput.getHint().toString();
        }

        return desc;
    }

    private void cancelAndExit() {
        this.setResult(RESULT_CANCELED);
        hideKeyboard();
        finish();
    }

    private void returnDescription(String desc) {
        Intent data = new Intent();
        // Uses the same "desc" key the caller used to pass the starting text in.
        data.putExtra("desc", desc);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndExit();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused
                    .getWindowToken(), 0);
        }
    }
}
