/*
 * A dialog-style activity for writing a comment or reply, with an emoji popup and an @-mention
 * picker. checkAndStart decides whether opening is allowed, and start passes the comment data as
 * extras, asks for a result with code 257 and turns off the animation. onCreate reads the extras
 * before building views, so any passed text prefills the input. Send writes the typed text and the
 * passthrough values back into the launching intent as the result. Every close goes through
 * finish, which saves the current text as a draft keyed by the article comment id when there is
 * one and by the parent id otherwise.
 */
package com.sybevik.jianshu.ui.articleV2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.widget.DispatchKeyEventPreImeLayout;
import com.obrovan.jshulib.widget.StatusBarHelper;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.b.e;
import com.vanniktech.emoji.b.f;
import com.vanniktech.emoji.d;

import jianshu.foundation.util.Logger;

public class ArticleDetailCommentDialogActivity extends BaseActivity {


    /**
     * Overwritten in loadIntentExtras by getStringExtra, so it becomes null when the caller sent
     * no source.
     */
    private String source = "";
    private String content;
    /**
     * 0 when the extra is missing, and it is the draft key whenever articleCommentId is empty.
     */
    private long commentParentId;
    private EmojiEditText commentInput;
    private ImageView emojiButton;
    private View rootView; // Root view in this activity

    /**
     * Not used here; it is handed back unchanged in the send result.
     */
    private boolean fromWonderfulComment;

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean showTransition() {
        return false;
    }

    /**
     * Stays null when start got an empty id, which sends finish down the comment-draft path.
     */
    private String articleCommentId;
    /**
     * Assigned at the end of setupEmojiPopup, which runs during onCreate, so it is set before any
     * click or onDestroy.
     */
    private d emojiPopup;

    /**
     * Checks in this order: a note that cannot be commented on shows a short toast, a paid-content
     * limit shows a long toast, and only otherwise does the dialog open. For example,
     * commentable=true with limit=false opens it.
     */
    public static void checkAndStart(Activity activity, String source, boolean isNoteCommentable, boolean isLimitCommentPaidContent, boolean isSerial, String ArticleCommentId, String content, long commentParentId, boolean fromWonderfulComment) {
        if (isNoteCommentable) {
            if (isLimitCommentPaidContent) {
                // The serial flag only chooses which warning text is shown.
                String warringStr = isSerial ? activity.getString(R.string.limit_write_serial_comment) : activity.getString(R.string.limit_write_comment);
                ToastUtils.showToast(activity, warringStr, Toast.LENGTH_LONG);
            } else {
                ArticleDetailCommentDialogActivity.start(activity, source, ArticleCommentId, content, commentParentId, fromWonderfulComment);
            }
        } else {
            ToastUtils.showToast(activity, "作者已关闭了评论", Toast.LENGTH_SHORT);
        }
    }

    public static void start(Activity baseActivity, String source, String ArticleCommentId, String content, long commentParentId, boolean fromWonderfulComment) {
        Intent i = new Intent();
        i.setClass(baseActivity, ArticleDetailCommentDialogActivity.class);
        i.putExtra("KEY_DATA", content);
        i.putExtra("KEY_ID", commentParentId);
        i.putExtra("KEY_BOOLEAN", fromWonderfulComment);
        i.putExtra("KEY_SOURCE", source);

        // Added only when non-empty, so the reader gets null and finish falls back to the
        // parent-id draft.
        if (!TextUtils.isEmpty(ArticleCommentId)) {
            i.putExtra("KEY_ARTICLE_COMMENT_ID", ArticleCommentId);
        }
        baseActivity.startActivityForResult(i, 257);
        // Together with showTransition returning false, this opens the dialog with no animation.
        baseActivity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_article_input);

        ShortcutHelper.prepareWindow(this);
        StatusBarHelper.setup(this);
        // Must run before initView, because initView inserts the content read here.
        loadIntentExtras();
        initView();

    }

    @Override
    protected void initView() {
        DispatchKeyEventPreImeLayout dispatchKeyEventPreImeLayout = (DispatchKeyEventPreImeLayout) findViewById(R.id.linear_input);
        dispatchKeyEventPreImeLayout.setBackActivity(this);
        commentInput = (EmojiEditText) findViewById(R.id.edit_comment);

        // content is null when the launcher passed no KEY_DATA, and then the input starts empty.
        if (content != null) {
            commentInput.getText().insert(0, content);
        }

        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        rootView = findViewById(R.id.root_layout);
        // Called last, because its listeners use emojiButton and the builder finally attaches
        // commentInput.
        setupEmojiPopup(rootView);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the saved text replaces the intent's
        // prefill. It defaults to an empty string.
        final String tmpComment = savedInstanceState.getString("tmp_comment", "");
        final EditText editor = (EditText) findViewById(R.id.edit_comment);
        editor.setText(tmpComment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String tmpText = ((EditText) findViewById(R.id.edit_comment)).getText().toString();
        outState.putString("tmp_comment", tmpText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 matches the AtUserListActivity.start call in onMyClick, and a cancelled pick is
        // ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String selectedNickName = data.getStringExtra("KEY_NAME");
            // Inserts at the end of the text, not at the cursor, so "hi" becomes "hi @name ".
            int curPos = commentInput.getText().length();
            commentInput.getText().insert(curPos, " @" + selectedNickName + " ");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the exit animation, as start did for entry.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window goes away.
        ShortcutHelper.toggleKeyboard(this, commentInput, false);
        // 保存当前评论或回复的草稿
        if (TextUtils.isEmpty(articleCommentId)) {
            // The parent id becomes the draft key as a string, for example 0 becomes "0".
            DraftUtil.saveCommentDraft(this, String.valueOf(commentParentId), commentInput.getText().toString());
        } else {
            DraftUtil.saveArticleCommentDraft(articleCommentId, commentInput.getText().toString());
        }

        // Also runs after send, because that path calls onBackPressed, so the sent text is saved
        // as a draft as well.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Calls c() on the popup only when b() reports true, the same guard used in the @ branch.
        if (emojiPopup.b()) {
            emojiPopup.c();
        }
        super.onDestroy();
    }

    @Override
    public void onMyClick(View view) {

        switch (view.getId()) {
            // A tap on the root layout outside the input hides the keyboard and closes without
            // setting a result.
            case R.id.root_layout:{
                ShortcutHelper.toggleKeyboard(this, false);
                onBackPressed();
            }

                break;

            case R.id.at: {
                // Calls c() on the popup when b() is true before opening the user picker.
                if (emojiPopup != null && emojiPopup.b()) {
                    emojiPopup.c();
                }
                // Request code 2 is matched in onActivityResult to append the chosen name.
                AtUserListActivity.start(this, 2);
            }

                break;
            case R.id.iv_emoji: {
                // Keeps the soft keyboard hidden before calling a() on the popup.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                emojiPopup.a();
            }
                break;
            case R.id.text_comment_send: {
                // Reuses the launching intent, so extras that are not overwritten, such as
                // KEY_ARTICLE_COMMENT_ID, also travel back to the caller.
                Intent i = getIntent();
                i.putExtra("KEY_ID", commentParentId);
                i.putExtra("KEY_DATA", commentInput.getText().toString());
                i.putExtra("KEY_BOOLEAN", fromWonderfulComment);
                i.putExtra("KEY_SOURCE", source);
                // Set before onBackPressed so the result is recorded before finish runs.
                setResult(RESULT_OK, i);
                onBackPressed();
            }

                break;
        }
    }


    /**
     * Missing extras give null strings, a parent id of 0 and false for the flag.
     */
    public void loadIntentExtras() {
        Intent i = getIntent();
        content = i.getStringExtra("KEY_DATA");
        commentParentId = i.getLongExtra("KEY_ID", 0);
        articleCommentId = i.getStringExtra("KEY_ARTICLE_COMMENT_ID");
        fromWonderfulComment = i.getBooleanExtra("KEY_BOOLEAN", false);
        source = i.getStringExtra("KEY_SOURCE");
    }

    /**
     * Builds the popup on the root view with a chained builder. Three listeners only log, two swap
     * emojiButton between the keyboard and smile drawables, one calls c() on the popup, and the
     * closing a(commentInput) attaches the input and returns the popup.
     */
    private void setupEmojiPopup(View root) {
        emojiPopup = d.a_2.a(root)
                .a(new com.vanniktech.emoji.b.a_2() {
                    @Override
                    public void a(View view) {
                        Logger.d("ArticleDetailCommentDialogActivity", "Clicked on Backspace");
                    }
                })
                .a(new com.vanniktech.emoji.b.b_2() {
                    @Override
                    public void a(com.vanniktech.emoji.a.c emoji) {
                        Logger.d("ArticleDetailCommentDialogActivity", "Clicked on emoji");
                    }
                })
                .a(new com.vanniktech.emoji.b.d() {
                    @Override
                    public void a() {
                        emojiButton.setImageResource(com.sybevik.jianshu.R.drawable.icon_keybroad_grey);
                    }
                })
                .a(new f() {
                    @Override
                    public void a(int height) {
                        Logger.d("ArticleDetailCommentDialogActivity", "Opened soft keyboard");
                    }
                })
                .a(new com.vanniktech.emoji.b.c() {
                    @Override
                    public void a() {
                        emojiButton.setImageResource(com.sybevik.jianshu.R.drawable.icon_emoji_smile);
                    }
                })
                .a(new e() {
                    @Override
                    public void a() {
                        // Reads the field at callback time, after the builder chain has already
                        // assigned it.
                        emojiPopup.c();
                    }
                })
                .a(commentInput);
    }
}
