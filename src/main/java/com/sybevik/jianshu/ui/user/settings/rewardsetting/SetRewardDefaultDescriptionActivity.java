/*
 * Lets the user edit the default description attached to rewards and hands the result back to the
 * activity that opened it. A caller starts it through startForResult with the current text under
 * the "desc" extra, and non-blank text prefills the input. The keyboard's done action or the title
 * bar confirm item returns RESULT_OK with the chosen text under the same "desc" key. Back returns
 * RESULT_CANCELED and hides the keyboard.
 */
package com.sybevik.jianshu.ui.user.settings.rewardsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.KeyboardUtil;

public class SetRewardDefaultDescriptionActivity extends BaseJianShuActivity {
    private EditText descEditText;
    private TextView confirmButton;

    /**
     * Uses the same "desc" key that startForResult writes, so the opening activity can read the
     * value back with one key in both directions.
     */
    private void finishWithDesc(String desc) {
        Intent intent = new Intent();
        intent.putExtra("desc", desc);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        KeyboardUtil.hideKeyboard(this);
        finish();
    }

    /**
     * Whitespace-only input counts as empty, so "   " returns the field's hint text. Any non-blank
     * input is returned untrimmed, for example " hi " stays " hi ".
     */
    private String getDescText() {
        String text = descEditText.getText().toString();
        return text.trim().length() == 0 ? descEditText.getHint().toString() : text;
    }

    private void initViews() {
        String desc = getIntent().getStringExtra("desc");
        descEditText = (EditText) findViewById(R.id.edit_default_desc);
        descEditText.requestFocus();
        descEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action returns a result; other editor actions fall through.
                // Returning false lets the editor also run its default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishWithDesc(getDescText());
                }
                return false;
            }
        });
        // A null or blank incoming description leaves the field empty so its hint shows, and
        // getDescText then falls back to that hint.
        if (desc != null && desc.trim().length() > 0) {
            descEditText.setText(desc);
        }
        // The confirm item is added only when a title bar fragment exists; without it the keyboard
        // done action is the only way to return a result.
        if (titlebarFragment != null) {
            confirmButton = titlebarFragment.addTextMenuItemWithText(getString(com.sybevik.jianshu.R.string.que_ding), 0);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    finishWithDesc(getDescText());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRootViewAppendTitleBar(R.layout.activity_set_reward_default_desc));
        initViews();
    }

    /**
     * The description may be null; initViews then leaves the input empty.
     */
    public static void startForResult(Activity activity, int requestCode, String desc) {
        Intent intent = new Intent(activity, SetRewardDefaultDescriptionActivity.class);
        intent.putExtra("desc", desc);
        activity.startActivityForResult(intent, requestCode);
    }
}
