/*
 * A dialog-styled screen for typing a comment, with an emoji popup and @-mentions. A caller opens
 * it through start, which passes draft text and ids as extras. readIntentData fills the fields
 * before initViews builds the editor. On send, the text goes back under "key_data" with RESULT_OK.
 * Every exit runs through finish, which hides the keyboard and saves the editor text as a draft,
 * keyed by the article comment id when one was passed and by the parent id otherwise.
 */
package com.sybevik.jianshu.ui.articledetail.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.DeviceUtils;
import com.sybevik.jianshu.common.util.DraftUtil;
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

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.PayMethods;

public class CommentDialogActivity extends Activity {
    private EmojiEditText commentEditText;
    private FrameLayout rootView;
    private EmojiPopup emojiPopup;
    private ImageView emojiButton;
    private String commentParentId;
    private String articleCommentId;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView inflates the layout. The opaque day and
        // night themes are used where DeviceUtils reports that transparency is unsupported, and
        // the transparent ones elsewhere. For any mode other than DAY or NIGHT, no theme is set
        // here.
        if (DeviceUtils.isTransparentUnsupported()){
            switch (PayMethods.getThemeMode()){
                case DAY:
                    setTheme(R.style.theme_day);
                    break;
                case NIGHT:
                    setTheme(R.style.theme_night);
                    break;
            }
        }else {
            switch (PayMethods.getThemeMode()){
                case DAY:
                    setTheme(R.style.theme_transparent_day);
                    break;
                case NIGHT:
                    setTheme(R.style.theme_transparent_night);
                    break;
            }
        }
        setContentView(R.layout.pop_article_input);
        // Must come before initViews, because initViews inserts the content read here into the
        // editor.
        readIntentData();
        initViews();

    }

    protected void initViews() {
        DispatchKeyEventPreImeLayout dispatchKeyEventPreImeLayout = ((DispatchKeyEventPreImeLayout) findViewById(R.id.linear_input));
        dispatchKeyEventPreImeLayout.setBackActivity(this);
        //表情弹出键盘
        commentEditText = ((EmojiEditText) findViewById(R.id.edit_comment));
        // Puts the passed draft text at the start of the editor. If the extra was absent, content
        // is null and the editor starts empty.
        if (content != null){
            commentEditText.getText().insert(0, content);
        }
        emojiButton = ((ImageView) findViewById(R.id.iv_emoji));
        rootView = ((FrameLayout) findViewById(R.id.frame_rootview));
        // Has to follow the commentEditText assignment, because the popup is built against that
        // editor.
        setupEmojiPopup(rootView);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved "tmp_comment" text replaces the draft that initViews
        // inserted from the intent.
        String tmp = savedInstanceState.getString("tmp_comment", "");
        EditText editor = ((EditText) findViewById(R.id.edit_comment));
        editor.setText(tmp);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String text = ((EditText) findViewById(R.id.edit_comment)).getText().toString();
        outState.putString("tmp_comment", text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the AtUserListActivity.startForResult call in onMyClick. The
        // picked name is appended with spaces on both sides, so "hi" plus nickname "ann" becomes
        // "hi @ann ".
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String nickName = data.getStringExtra("nickName");
            int where = commentEditText.getText().length();
            commentEditText.getText().insert(where, " @" + nickName + " ");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed ends up in the finish override below. The zero animations remove the
        // exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the window goes away.
        AssetUtil.setSoftInputShown(this, commentEditText, false);
        // This also runs after a send, so the sent text is stored as a draft too. With no article
        // comment id, the draft is keyed by commentParentId.
        if (TextUtils.isEmpty(articleCommentId)){
            DraftUtil.saveCommentDraft(this, commentParentId, commentEditText.getText().toString());
        }else {
            DraftUtil.saveArticleCommentDraft(articleCommentId, commentEditText.getText().toString());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        super.onDestroy();
    }

    public void onMyClick(View v) {
        // Clicks that ClickUtil reports as a fast double click are dropped entirely.
        if (!ClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.frame_rootview:
                    AssetUtil.setWindowSoftInputShown(this, false);
                    onBackPressed();
                    break;
                case R.id.at:
                    AtUserListActivity.startForResult(this, 2);
                    break;
                case R.id.iv_emoji://表情按钮
                    //隐藏软键盘,并切换表情布局
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    emojiPopup.toggle();
                    break;
                case R.id.text_comment_send:
                    // Reuses the launching intent as the result. The typed text overwrites the
                    // incoming "key_data" extra, and onBackPressed then closes the screen.
                    Intent intent = getIntent();
                    intent.putExtra("key_data", commentEditText.getText().toString());
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;
            }
        }
    }

    public void readIntentData(){
        Intent intent = getIntent();
        content = intent.getStringExtra("key_data");
        commentParentId = intent.getStringExtra("_id");
        articleCommentId = intent.getStringExtra("key_article_comment_id");
        if(Logger.isDebugEnabled()) {
            Logger.log(this, " comment content = " + content + "  id = " + commentParentId);
        }
    }

    public static void start(Activity activity, String content, String id){
        start(activity, content, id, null);
    }

    public static void start(Activity activity, String content, String id, String articleCommentId){
        Intent intent = new Intent();
        intent.setClass(activity, CommentDialogActivity.class);
        intent.putExtra("key_data", content);
        intent.putExtra("_id", id);
        // The extra is only put when non-empty. Otherwise readIntentData reads null and finish
        // saves under the parent id.
        if (!TextUtils.isEmpty(articleCommentId)){
            intent.putExtra("key_article_comment_id", articleCommentId);
        }
        // The caller receives the result under request code 257, and the zero animations skip the
        // opening transition.
        activity.startActivityForResult(intent, 257);
        activity.overridePendingTransition(0, 0);
    }

    private void setupEmojiPopup(View rootView) {
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                .a(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void a(View v) {
                        Logger.debug("CommentDialogActivity", "Clicked on Backspace");
                    }
                })
                .a(new OnEmojiClickedListener() {
                    @Override
                    public void a(Emoji emoji) {
                        Logger.debug("CommentDialogActivity", "Clicked on emoji");
                    }
                })
                .a(new OnEmojiPopupShownListener() {
                    @Override
                    public void a() {
                        // While the popup is shown, the button displays the keyboard icon so the
                        // user can switch back.
                        emojiButton.setImageResource(R.drawable.icon_keybroad_grey);
                    }
                })
                .a(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void a(int keyBoardHeight) {
                        Logger.debug("CommentDialogActivity", "Opened soft keyboard");
                    }
                })
                .a(new OnEmojiPopupDismissListener() {
                    @Override
                    public void a() {
                        // Restores the emoji icon once the popup closes.
                        emojiButton.setImageResource(R.drawable.icon_emoji_smile);
                    }
                })
                .a(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void a() {
                        // Closing the soft keyboard also closes the emoji popup, so the popup
                        // never stays on screen without its keyboard area.
                        emojiPopup.dismiss();
                    }
                })
                .build(commentEditText);

    }
}
