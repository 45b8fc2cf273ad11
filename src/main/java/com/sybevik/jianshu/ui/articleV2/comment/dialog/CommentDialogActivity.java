/*
 * Shows a comment input screen with an emoji panel and an @-mention picker. It is filled from a
 * draft passed in the intent, and the typed text goes back to the caller as an activity result.
 * The static starters launch it for a result with request code 257 and no transition animation.
 * sendComment copies the parent id, article id, text and timeline type back into the launching
 * intent and sets RESULT_OK before closing. On every finish the current text is saved as a draft
 * under the parent comment id, and the emoji popup is built lazily on the first emoji tap.
 */
package com.sybevik.jianshu.ui.articleV2.comment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.ui.articleV2.comment.AtUserListActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.widget.ActivityLayoutHelper;
import com.obrovan.jshulib.widget.DispatchKeyEventPreImeLayout;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import jianshu.foundation.router.Router;
import jianshu.foundation.util.KeyboardHelper;
import jianshu.foundation.util.Logger;

public class CommentDialogActivity extends BaseActivity {
    private ImageView emojiIcon;
    private View rootView;
    private EmojiEditText editText;
    /**
     * Key under which finish saves the draft, and the id echoed back to the caller as KEY_ID.
     */
    private String commentParentId;
    private String articleId;
    /**
     * Holds the draft passed in as KEY_DATA until initView inserts it, and the final editor text
     * once finish runs.
     */
    private String content;
    /**
     * Created lazily by getEmojiPopup and stays null until the emoji icon is first tapped, which
     * is why the other uses check for null.
     */
    private EmojiPopup emojiPopup;
    TimelineRB.TYPE timelineType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_article_input);
        ShortcutHelper.adjustWindow(this);
        ActivityLayoutHelper.apply(this);
        // Extras must be read before initView, because initView inserts the draft held in content
        // into the editor.
        loadIntentExtras();
        initView();
    }

    @Override
    public void finish() {
        // Runs on every exit path, including after a successful send, so sent text is also saved
        // as a draft under commentParentId. Empty text makes no draft call at all.
        content = editText.getText().toString();
        //如果有输入内容就保存下来
        if (!TextUtils.isEmpty(content)) {
            DraftUtil.saveDraft(this, commentParentId, content);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup, which is built on rootView, from staying up after the
        // activity is gone.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden and the transition zeroed after super, so the screen closes with
        // no animation, the same way start opens it.
        KeyboardHelper.hideKeyboard(this);
        overridePendingTransition(0, 0);
    }

    public void loadIntentExtras() {
        Intent intent = getIntent();
        // These keys match the ones the starters write and sendComment writes back.
        content = intent.getStringExtra("KEY_DATA");
        commentParentId = intent.getStringExtra("KEY_ID");
        articleId = intent.getStringExtra("article_id");
        // Null when launched through start, which adds no KEY_DATA2 extra.
        timelineType = (TimelineRB.TYPE) intent.getSerializableExtra("KEY_DATA2");
    }

    @Override
    protected void initView() {
        emojiIcon = (ImageView) findViewById(R.id.iv_emoji);
        rootView = findViewById(R.id.root_layout);
        editText = (EmojiEditText) findViewById(R.id.edit_comment);

        // A null draft leaves the editor empty. Inserting at offset 0 puts the draft before any
        // text already present.
        if (content != null) {
            editText.getText().insert(0, content);
        }
        DispatchKeyEventPreImeLayout linearInput = (DispatchKeyEventPreImeLayout) findViewById(R.id.linear_input);
        linearInput.setBackActivity(this);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean showTransition() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the text saved by onSaveInstanceState, replacing whatever initView inserted
        // from the intent draft. A missing key yields empty text.
        String s = savedInstanceState.getString("tmp_comment", "");
        EditText editor = (EditText) findViewById(R.id.edit_comment);
        editor.setText(s);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditText editor = (EditText) findViewById(R.id.edit_comment);
        String s = editor.getText().toString();
        // Stored under tmp_comment so that unsent text survives recreation of the activity.
        outState.putString("tmp_comment", s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the AtUserListActivity.start call in onMyClick. The nickname is
        // appended at the end whatever the cursor position, so "hi" with Tom picked becomes "hi
        // @Tom ".
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            final String nickName = data.getStringExtra("KEY_NAME");
            int where = editText.getText().length();
            editText.getText().insert(where, " @" + nickName + " ");
        }
    }

    private EmojiPopup getEmojiPopup() {
        if (emojiPopup == null) {
            // Built once against rootView and editText. The shown and dismiss listeners swap the
            // icon between a keyboard glyph and a smiley, and closing the soft keyboard also
            // dismisses the popup.
            emojiPopup = EmojiPopup.Builder.fromRootView(rootView).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                @Override
                public void onEmojiBackspaceClick(View v) {
                    Logger.debug("CommentDialogActivity", "Clicked on Backspace");
                }
            }).setOnEmojiClickListener(new OnEmojiClickListener() {
                @Override
                public void onEmojiClick(Emoji emoji) {
                    Logger.debug("CommentDialogActivity", "Clicked on emoji");
                }
            }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                @Override
                public void onEmojiPopupShown() {
                    emojiIcon.setImageResource(com.sybevik.jianshu.R.drawable.icon_keybroad_grey);
                }
            }).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                @Override
                public void onKeyboardOpen(int size) {
                    Logger.debug("CommentDialogActivity", "Opened soft keyboard");
                }
            }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                @Override
                public void onEmojiPopupDismiss() {
                    emojiIcon.setImageResource(com.sybevik.jianshu.R.drawable.icon_emoji_smile);
                }
            }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                @Override
                public void onKeyboardClose() {
                    // Uses the field, which is assigned as soon as build returns.
                    emojiPopup.dismiss();
                }
            }).build(editText);
        }
        return emojiPopup;
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onMyClick(View view) {
        // Drops taps that FastClickUtils reports as too quick, so a double tap cannot send twice
        // or open two pickers.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            // Tapping the root layout closes the screen. This goes through finish, so the current
            // text is kept as a draft.
            case R.id.root_layout:
                ShortcutHelper.toggleKeyboard(this, false);
                onBackPressed();
                break;
            case R.id.text_comment_send:
                sendComment();
                break;
            case R.id.iv_emoji:
                // Keeps the soft keyboard hidden so it does not reopen while the emoji panel is
                // being toggled.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getEmojiPopup().toggle();
                break;
            case R.id.at:
                // The popup may never have been built, hence the null check before dismissing it
                // ahead of the mention picker.
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                AtUserListActivity.start(this, 2);
                break;
            default:
                break;
        }
    }

    private void sendComment() {
        // This local shadows the content field, so the field still holds the earlier value until
        // finish updates it.
        String content = editText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "您还没有填写评论内容哦");
        } else {
            // Reuses the launching intent, so any other extras it carried also go back to the
            // caller.
            Intent intent = getIntent();
            intent.putExtra("KEY_ID", commentParentId);
            intent.putExtra("KEY_DATA", content);
            intent.putExtra("article_id", articleId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DATA2", timelineType);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            Router.route(this, "novel/toPostAnalysisEvent", 3012);
            // Closes through onBackPressed, so the keyboard is hidden and no animation plays.
            onBackPressed();
        }
    }

    /**
     * Starts without an article id or timeline type. Results come back to the caller with request
     * code 257.
     */
    public static void start(Activity context, String draftValue, String commentId) {
        Intent intent = new Intent();
        intent.setClass(context, CommentDialogActivity.class);
        intent.putExtra("KEY_DATA", draftValue);
        intent.putExtra("KEY_ID", commentId);
        context.startActivityForResult(intent, 257);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Like start, but also passes the article id and the timeline type, which sendComment returns
     * to the caller unchanged.
     */
    public static void startWithArticle(Activity context, String draftValue, String commentId, String articleId, TimelineRB.TYPE timelineType) {
        Intent intent = new Intent();
        intent.setClass(context, CommentDialogActivity.class);
        intent.putExtra("KEY_DATA", draftValue);
        intent.putExtra("KEY_ID", commentId);
        intent.putExtra("article_id", articleId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA2", timelineType);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 257);
        context.overridePendingTransition(0, 0);
    }
}
