package com.sybevik.jianshu.common.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the listener the text's length after each change, e.g. for a "12/200" counter.
 */
public class TextLengthWatcher implements TextWatcher {

    public interface Listener {
        void onInputLength(int length);
    }

    private final Listener listener;

    public TextLengthWatcher(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        listener.onInputLength(s.length());
    }
}
