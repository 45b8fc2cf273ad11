package com.sybevik.jianshu.common.view.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

/**
 * The emoji panel shown in place of the soft keyboard under an edit text: tapping an emoji writes it at
 * the cursor, the backspace key deletes before it. It also tells when the soft keyboard opens or closes.
 */
public final class EmojiPopup {
    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
            "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE10", "\uD83D\uDE12", "\uD83D\uDE14", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22",
            "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F", "\u2764\uFE0F"};

    private final View rootView;
    private final EditText editText;
    private final PopupWindow popupWindow;
    private final Builder builder;
    private boolean keyboardOpen;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int keyboardHeight = rootView.getRootView().getHeight() - visible.bottom;
            if (keyboardHeight > dp(100)) {
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    if (builder.softKeyboardOpenListener != null) {
                        builder.softKeyboardOpenListener.onKeyboardOpen(keyboardHeight);
                    }
                }
            } else if (keyboardOpen) {
                keyboardOpen = false;
                if (builder.softKeyboardCloseListener != null) {
                    builder.softKeyboardCloseListener.onKeyboardClose();
                }
            }
        }
    };

    private EmojiPopup(Builder builder, EditText editText) {
        this.builder = builder;
        this.rootView = builder.rootView.getRootView();
        this.editText = editText;
        int height = builder.keyboardHeight > 0 ? builder.keyboardHeight : dp(250);
        popupWindow = new PopupWindow(createContent(rootView.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (EmojiPopup.this.builder.dismissListener != null) {
                    EmojiPopup.this.builder.dismissListener.onEmojiPopupDismiss();
                }
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private View createContent(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EMOJIS));
        grid.setOnItemClickListener((parent, view, position, id) -> input(new Emoji(EMOJIS[position])));
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setGravity(Gravity.CENTER);
        backspace.setOnClickListener(v -> {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            if (builder.backspaceClickListener != null) {
                builder.backspaceClickListener.onEmojiBackspaceClicked(v);
            }
        });
        content.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        return content;
    }

    private void input(Emoji emoji) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode());
        if (builder.emojiClickListener != null) {
            builder.emojiClickListener.onEmojiClicked(emoji);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                builder.rootView.getResources().getDisplayMetrics());
    }

    public void toggle() {
        if (isShowing()) {
            dismiss();
            return;
        }
        editText.requestFocus();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        if (builder.shownListener != null) {
            builder.shownListener.onEmojiPopupShown();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /** Stops listening to the root view's layout; call once the screen is done with the popup. */
    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public static final class Builder {
        private final View rootView;
        private int keyboardHeight;
        private OnEmojiBackspaceClickListener backspaceClickListener;
        private OnEmojiClickListener emojiClickListener;
        private OnEmojiPopupShownListener shownListener;
        private OnEmojiPopupDismissListener dismissListener;
        private OnSoftKeyboardOpenListener softKeyboardOpenListener;
        private OnSoftKeyboardCloseListener softKeyboardCloseListener;

        private Builder(View rootView) {
            this.rootView = rootView;
        }

        public static Builder fromRootView(View rootView) {
            return new Builder(rootView);
        }

        public Builder setOnEmojiBackspaceClickListener(OnEmojiBackspaceClickListener listener) {
            backspaceClickListener = listener;
            return this;
        }

        public Builder setOnEmojiClickListener(OnEmojiClickListener listener) {
            emojiClickListener = listener;
            return this;
        }

        public Builder setOnEmojiPopupShownListener(OnEmojiPopupShownListener listener) {
            shownListener = listener;
            return this;
        }

        public Builder setOnEmojiPopupDismissListener(OnEmojiPopupDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnSoftKeyboardOpenListener(OnSoftKeyboardOpenListener listener) {
            softKeyboardOpenListener = listener;
            return this;
        }

        public Builder setOnSoftKeyboardCloseListener(OnSoftKeyboardCloseListener listener) {
            softKeyboardCloseListener = listener;
            return this;
        }

        /** The panel takes this height (the soft keyboard's last height); 0 or less gives a default. */
        public Builder setKeyboardHeight(int keyboardHeight) {
            this.keyboardHeight = keyboardHeight;
            return this;
        }

        public EmojiPopup build(EditText editText) {
            return new EmojiPopup(this, editText);
        }
    }
}
