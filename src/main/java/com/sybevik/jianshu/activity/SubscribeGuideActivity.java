/*
 * Runs the subscription guide screen. onCreate places a SubscribeFragment in the fragment_replace
 * container and starts the next-step button disabled. Both click handlers save the fragment's
 * current selection through SubscribeUtils, open MainActivity and finish this activity. Back is
 * swallowed, so the guide can only be left through those handlers.
 */
package com.sybevik.jianshu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.GuideFragment;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.subscribe.fragment.SubscribeFragment;
import com.sybevik.jianshu.util.SubscribeUtils;
import com.obrovan.haruki.R;

/**
 * 订阅引导流程
 * 
 */
public class SubscribeGuideActivity extends BaseActivity {
    /** 选择功能界面 */
    private SubscribeFragment subscribeFragment;
    /** 进入简书按钮 */
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_subscribe_guide);

        // Kept in a field because both click handlers read its selection later; it is added under
        // GuideFragment's simple name as the tag.
        subscribeFragment = SubscribeFragment.newInstance();
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_replace, subscribeFragment, GuideFragment.class.getSimpleName())
            .commit();
        // The button must be found before setNextStepEnabled runs, because that method uses
        // nextButton directly.
        nextButton = (TextView) findViewById(R.id.btn_next_step);
        setNextStepEnabled(false);
    }

    /**
     * 跳过引导流程，立即进入简书
     */
    public void onClick_Entry(View v) {
        // 根据选中顶层功能保存选择结果
        SubscribeUtils.saveSelection(this, subscribeFragment.getSelection());

        MainActivity.launch(this);
        // finish() removes the guide from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    /**
     * 保存选择结果后进入主界面
     */
    public void onClick_NextStep(View v) {
        SubscribeUtils.saveSelection(this, subscribeFragment.getSelection());
        MainActivity.launch(this);
        finish();
    }

    /**
     * 设置统一入口按钮是否有效
     * 
     * @param enabled 是否需要开启
     */
    public void setNextStepEnabled(boolean enabled) {
        // setEnabled alone blocks clicks; the colour and background swap makes the state visible:
        // theme text on a framed background when enabled, white text on gray when disabled.
        nextButton.setEnabled(enabled);
        if (enabled) {
            nextButton.setTextColor(getResources().getColor(R.color.theme_color));
            nextButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
        } else {
            nextButton.setTextColor(getResources().getColor(R.color.white));
            nextButton.setBackgroundResource(R.drawable.shap_rect_gray);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the Back key so the guide cannot be dismissed; every other key
        // gets the default handling.
        return KeyEvent.KEYCODE_BACK == keyCode ? true : super.onKeyDown(keyCode, event);
    }
}
