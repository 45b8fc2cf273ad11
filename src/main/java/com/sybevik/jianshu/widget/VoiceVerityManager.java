/*
 * Drives a verification-code prompt in one TextView: a sentence ending in a clickable phrase that
 * asks the host to switch to voice verification. It also shows a per-second countdown message
 * while a call is awaited. The constructor shows the prompt, and start replaces it with the
 * countdown, which a Handler advances each second. stop, or the end of the countdown, puts the
 * prompt back.
 */
package com.sybevik.jianshu.widget;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.widget.method.ClickableMovementMethod;
import com.sybevik.jianshu.jslogin.R;

import jianshu.foundation.util.Logger;

public class VoiceVerityManager {

    public interface ISwitchVoiceVerityListener {
        void onSwitchToVoiceVerity();
    }

    public void setSwitchVoiceListener(ISwitchVoiceVerityListener mListener) {
        this.listener = mListener;
    }

    private ISwitchVoiceVerityListener listener;

    private TextView textView;

    private int circleCount = 60;

    /**
     * Field initializers, including the handler, run before this body. The Handler binds to the
     * constructing thread's Looper, so construct this on a thread that has one.
     */
    public VoiceVerityManager(TextView tvVoiceReminder) {
        textView = tvVoiceReminder;
        initCallTextReminder(tvVoiceReminder);
    }

    private Handler handler = new Handler();

    private void initCallTextReminder(TextView tvVoiceReminder) {
        // Clears first, because append adds to whatever text is already present.
        tvVoiceReminder.setText("");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(AppContext.getContext().getString(R.string.cannot_receive_sms_try_to_use));
        // Marks where the clickable phrase starts, so the span covers only that appended phrase.
        int position = ssb.length();
        ssb.append(AppContext.getContext().getString(R.string.voice_verity_code));
        ssb.setSpan(new SwitchToVoiceSpan(tvVoiceReminder, ssb), position, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvVoiceReminder.append(ssb);
        tvVoiceReminder.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    private class SwitchToVoiceSpan extends ClickableSpan {

        private TextView tvSwitch;
        private SpannableStringBuilder ssb;

        SwitchToVoiceSpan(TextView tvSwitch, SpannableStringBuilder ssb) {
            this.tvSwitch = tvSwitch;
            this.ssb = ssb;
        }

        @Override
        public void onClick(View view) {
            if (tvSwitch != null) {
                // Removes itself from the builder so the old text no longer carries a clickable
                // span, then clears the view before notifying.
                if (ssb != null) ssb.removeSpan(this);
                tvSwitch.setText("");
                if (listener != null) listener.onSwitchToVoiceVerity();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the phrase in blue with no underline.
            ds.setColor(AppContext.getContext().getResources().getColor(R.color.text_blue));
            ds.setUnderlineText(false);
        }
    }

    public void start(int count) {
        circleCount = count;
        // Drops any pending tick first, so repeated start calls don't run two tick chains that
        // both decrement the same counter.
        handler.removeCallbacks(runnable);
        textView.setText(AppContext.getContext().getString
                (R.string.tel_is_calling_please_attention_the_call, count));
        handler.postDelayed(runnable, 1000L);
    }

    public void stop() {
        circleCount = 0;
        initCallTextReminder(textView);
        handler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With start(2), the view shows 2, then 1. At 0 the prompt is restored but then
            // overwritten by the 0 message. The next tick reaches -1, and stop restores the prompt
            // and ends the ticks.
            circleCount--;
            Logger.verbose(this, "second : " + circleCount);
            if (circleCount == 0) {
                initCallTextReminder(textView);
            }
            if (circleCount < 0) stop();
            else {
                textView.setText(AppContext.getContext().getString
                        (R.string.tel_is_calling_please_attention_the_call, circleCount));
                handler.postDelayed(this, 1000L);
            }
        }
    };
}
