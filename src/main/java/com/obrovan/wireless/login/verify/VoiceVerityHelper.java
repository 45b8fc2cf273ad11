/*
 * Switches a text view between a clickable voice-verification link and a calling countdown
 * message. The constructor shows the link. Clicking it clears the text and notifies the listener.
 * startCountdown shows the calling message and ticks once a second on the handler, and
 * resetCountdown stops the ticks and restores the link. The handler binds to the looper of the
 * constructing thread.
 */
package com.obrovan.wireless.login.verify;

import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.jslogin.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public class VoiceVerityHelper {

    private int secondsLeft = 60;
    private Handler handler = new Handler();
    private TextView textView;
    private VoiceVerityListener listener;

    public interface VoiceVerityListener {
        void onSwitchToVoiceVerity();
    }

    public VoiceVerityHelper(TextView textView) {
        this.textView = textView;
        showVoiceVerityLink(textView);
    }

    public void setListener(VoiceVerityListener listener) {
        this.listener = listener;
    }

    /**
     * The text is cleared before the builder is appended, so the prompt and link end up as the
     * view's only content.
     */
    private void showVoiceVerityLink(TextView textView) {
        textView.setText("");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(AppContext.getContext().getString(R.string.cannot_receive_sms_try_to_use));
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(AppContext.getContext().getString(R.string.voice_verity_code));
        // Only the second string, from start to the end, is clickable. Exclusive bounds keep text
        // added at either edge outside the span.
        spannableStringBuilder.setSpan(new VoiceVerityClickSpan(textView, spannableStringBuilder), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableStringBuilder);
        //设置可以点击属性
        textView.setMovementMethod(ClickableSpanMovementMethod.getInstance());
    }

    public void startCountdown(int second) {
        secondsLeft = second;
        // Dropping a pending tick keeps restarts from stacking two countdowns.
        handler.removeCallbacks(ticker);
        // The first message shows the full count given; the ticker shows the decremented values
        // after that.
        textView.setText(AppContext.getContext().getString(R.string.tel_is_calling_please_attention_the_call, second));
        handler.postDelayed(ticker, 1000L);
    }

    public void resetCountdown() {
        secondsLeft = 0;
        showVoiceVerityLink(textView);
        handler.removeCallbacks(ticker);
    }

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;

            LogUtil.logDebugFor(this, "second : " + secondsLeft);

            // At zero the link is rebuilt and then replaced by the message showing 0. The link
            // stays only after the next tick reaches -1 and calls resetCountdown.
            if (secondsLeft == 0) {
                showVoiceVerityLink(textView);
            }

            if (secondsLeft < 0) {
                resetCountdown();
            } else {
                textView.setText(AppContext.getContext().getString(R.string.tel_is_calling_please_attention_the_call, secondsLeft));
                //递归调用本runable对象，实现每隔一秒一次的执行任务
                handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Holds the builder it was attached to so that, when clicked, it can remove itself from it.
     */
    private class VoiceVerityClickSpan extends ClickableSpan {
        private TextView textView;
        private SpannableStringBuilder spannableStringBuilder;

        VoiceVerityClickSpan(TextView textView, SpannableStringBuilder spannableStringBuilder) {
            this.textView = textView;
            this.spannableStringBuilder = spannableStringBuilder;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View widget) {
            // The text view is cleared before the listener runs, so anything the listener writes
            // into it is kept. The click is passed to tracking even when no text view is held.
            if (textView != null) {
                if (spannableStringBuilder != null) {
                    spannableStringBuilder.removeSpan(VoiceVerityClickSpan.this);
                }
                textView.setText("");
                if (listener != null) {
                    listener.onSwitchToVoiceVerity();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Draws the link in the app's blue with no underline instead of the default link
            // style.
            textPaint.setColor(AppContext.getContext().getResources().getColor(R.color.text_blue));
            textPaint.setUnderlineText(false);
        }
    }
}
