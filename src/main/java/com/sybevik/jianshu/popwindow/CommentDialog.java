/*
 * Presents a comment editor as a themed activity without transition animations, with an emoji
 * popup and an @-mention picker. launch passes prefilled text and a draft id; readIntentData
 * stores them and presets a cancel result, and the send button replaces it with a send result
 * carrying the typed text. Every exit goes through finish, which hides the keyboard and saves the
 * current text as a draft under that id. Typed text also survives recreation through the saved
 * instance state.
 */
package com.sybevik.jianshu.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybevik.jianshu.article_detail.AtUserListActivity;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.DayNightUtil;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestCodes;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.widget.DispatchKeyEventPreImeLayout;
import com.obrovan.haruki.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickedListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

/**
 * 评论界面
 */
public class CommentDialog extends Activity {

    private EmojiEditText commentInput;
    /**
     * Prefill text from the launch intent's key_data extra; may be null, in which case nothing is
     * inserted.
     */
    private String content;
    /**
     * Draft key from the _id extra, used when finish saves the draft.
     */
    private String commentId;
    private FrameLayout rootLayout;

    private EmojiPopup emojiPopup;
    private ImageView emojiButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView to take effect; opaque or transparent
        // variants are picked per day/night mode, and any other mode leaves the manifest theme in
        // place.
        if (DayNightUtil.shouldUseOpaqueTheme()) {
            switch (ThemeHelper.getThemeMode(this)) {
                case DAY:
                    setTheme(R.style.theme_day);
                    break;
                case NIGHT:
                    setTheme(R.style.theme_night);
                    break;
            }
        } else {
            switch (ThemeHelper.getThemeMode(this)) {
                case DAY:
                    setTheme(R.style.theme_transparent_day);
                    break;
                case NIGHT:
                    setTheme(R.style.theme_transparent_night);
                    break;
            }
        }

        setContentView(R.layout.pop_article_input);
        // readIntentData must precede initViews, which inserts the prefill content that it loads.
        readIntentData();
        initViews();

    }

    protected void initViews() {
        DispatchKeyEventPreImeLayout dispatchKeyEventPreImeLayout = (DispatchKeyEventPreImeLayout) findViewById(R.id.linear_input);
        dispatchKeyEventPreImeLayout.setBackActivity(this);
        commentInput = (EmojiEditText) findViewById(R.id.edit_comment);
        if (content != null) {
            commentInput.getText().insert(0, content);
        }
        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        rootLayout = (FrameLayout) findViewById(R.id.frame_rootview);
        // Built last because build binds the popup to commentInput, which must already be
        // assigned.
        setupEmojiPopup(rootLayout);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved text (an empty string if absent) replaces the prefill
        // inserted by initViews.
        String tmpComment = savedInstanceState.getString("tmp_comment", "");
        EditText editor = (EditText) findViewById(R.id.edit_comment);
        editor.setText(tmpComment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String tmpComment = ((EditText) findViewById(R.id.edit_comment)).getText().toString();
        outState.putString("tmp_comment", tmpComment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //输入评论时 @
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String nickName = data.getStringExtra("nickName");
                int i = commentInput.getText().length();
                commentInput.getText().insert(i, " @" + nickName + " ");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animations make the exit match the unanimated entry set up in launch.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        KeyboardUtil.setSoftInputVisible(this, commentInput, false);
        // Runs on every close, including after sending, so the draft holds whatever text remained
        // in the field.
        CommentDraftStore.saveDraft(this, commentId, commentInput.getText().toString());
        super.finish();
    }

    @Override protected void onDestroy() {
        // Dismisses a still-visible popup before the activity is torn down.
        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        super.onDestroy();
    }

    public void onMyClick(View view) {
        switch (view.getId()) {
            // Tapping the area around the input hides the keyboard and closes the dialog.
            case R.id.frame_rootview:
                KeyboardUtil.setSoftInputVisible(this, false);
                onBackPressed();
                break;
            case R.id.at://@
                AtUserListActivity.launchForResult(this, 2);
                break;
            case R.id.iv_emoji:
                // Keeps the soft keyboard from reopening while the popup toggles in its place.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                emojiPopup.toggle();
                break;
            case R.id.text_comment_send:
                Intent intent = getIntent();
                // Reuses the launch intent, so the caller also gets back its _id along with the
                // typed text, under a send result code that overrides the one preset in
                // readIntentData.
                intent.putExtra("key_data", commentInput.getText().toString());
                setResult(RequestCodes.codes[1], intent);
                onBackPressed();
                break;
        }
    }


    public void readIntentData() {
        Intent intent = getIntent();
        content = intent.getStringExtra("key_data");
        commentId = intent.getStringExtra("_id");
        if (LogUtil.isEnabled()) LogUtil.log(this, " comment content = " + content + "  id = " + commentId);
        // Presets the result returned when the user leaves without sending.
        setResult(RequestCodes.codes[2], intent);
    }

    public static void launch(Activity activity, String content, String idForSave) {
        Intent intent = new Intent();
        intent.setClass(activity, CommentDialog.class);
        intent.putExtra("key_data", content);
        intent.putExtra("_id", idForSave);
        activity.startActivityForResult(intent, RequestCodes.codes[0]);
        // Disables the opening transition on the calling activity.
        activity.overridePendingTransition(0, 0);
    }

    private void setupEmojiPopup(View rootView) {
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override public void onEmojiBackspaceClicked(View rootView) {
                        LogUtil.d("CommentDialog", "Clicked on Backspace");
                    }
                })
                .setOnEmojiClickedListener(new OnEmojiClickedListener() {
                    @Override public void onEmojiClicked(Emoji emoji) {
                        LogUtil.d("CommentDialog", "Clicked on emoji");
                    }
                })
                .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override public void onEmojiPopupShown() {
                        // While the popup is shown, the button shows a keyboard icon; the dismiss
                        // listener switches it back to the smile icon.
                        emojiButton.setImageResource(R.drawable.icon_keybroad_grey);
                    }
                })
                .setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override public void onKeyboardOpen(int keyBoardHeight) {
                        LogUtil.d("CommentDialog", "Opened soft keyboard");

                    }

                })
                .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override public void onEmojiPopupDismiss() {
                        emojiButton.setImageResource(R.drawable.icon_emoji_smile);
                    }
                }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override public void onKeyboardClose() {
                        // Closing the keyboard also closes the popup, which resets the button icon
                        // through the dismiss listener.
                        emojiPopup.dismiss();
                    }
                }).build(commentInput);
    }
}
