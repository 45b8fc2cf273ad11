/*
 * Presents a comment input over a transparent themed window, posts the typed text as a comment and
 * returns the created comment to the caller. Intent extras set the article, the parent comment,
 * the hint and any prefilled @ text. The send button posts through CommentApi under a loading
 * dialog. On success, the result intent carries the ArticleComment under "comment" with RESULT_OK.
 * The @ button opens a user picker with request code 2, and its result appends the chosen name to
 * the input.
 */
package com.sybevik.jianshu.ui.subscribe.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.stats.StatsTracker;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.ui.articleV2.comment.AtUserListActivity;
import com.obrovan.jshulib.widget.DispatchKeyEventPreImeLayout;

import jianshu.foundation.util.AppPreferences;

public class FriendCircleCommentActivity extends Activity implements View.OnClickListener {

  private EditText commentInput;
  private TextView sendButton;

  private long parentId = 0;
  private long articleId = 0;
  private String commentHint = null;
  private String atUser = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so the layout inflates with it. Other modes keep the
    // activity's default theme.
    switch (AppPreferences.getThemeMode()) {
      case DAY:
        setTheme(R.style.theme_transparent_day);
        break;
      case NIGHT:
        setTheme(R.style.theme_transparent_night);
        break;
      default:
        break;
    }
    setContentView(com.obrovan.haruki.R.layout.pop_article_input);
    readIntentExtras();
    initViews();
  }

  private void readIntentExtras() {
    // An absent id reads as 0 and is passed to the post call unchanged.
    parentId = getIntent().getLongExtra("parentId", 0);
    articleId = getIntent().getLongExtra("articleId", 0);
    commentHint = getIntent().getStringExtra("commentHint");
    atUser = getIntent().getStringExtra("atUser");
  }

  private void initViews() {
    DispatchKeyEventPreImeLayout dispatchKeyEventPreImeLayout = (DispatchKeyEventPreImeLayout) findViewById(
        com.obrovan.haruki.R.id.linear_input);
    dispatchKeyEventPreImeLayout.setBackActivity(this);
    dispatchKeyEventPreImeLayout.setOnClickListener(this);
    sendButton = (TextView) findViewById(com.obrovan.haruki.R.id.text_comment_send);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String content = commentInput.getText().toString();
        // Only zero-length text is refused with a toast; text that is only spaces counts as
        // non-empty and is sent.
        if (TextUtils.isEmpty(content)) {
          ToastUtils.show(FriendCircleCommentActivity.this, "评论内容不能为空", 1);
        } else {
          submitComment(articleId, content);
        }
      }
    });
    commentInput = (EditText) findViewById(com.obrovan.haruki.R.id.edit_comment);
    if (!TextUtils.isEmpty(commentHint)) {
      commentInput.setHint(commentHint);
    }
    if (!TextUtils.isEmpty(atUser)) {
      // Prefilled @ text becomes the actual input text, not a hint, so it is part of what gets
      // sent.
      commentInput.setText(atUser);
    }
    commentInput.requestFocus();

    findViewById(com.obrovan.haruki.R.id.root_layout).setOnClickListener(this);
    findViewById(com.obrovan.haruki.R.id.at).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Rapid repeated taps are dropped here. This guard covers the root and @ clicks but not the
    // send button, which has its own listener.
    if (FastClickUtils.isFastClick()) {
      return;
    }
    switch (v.getId()) {
      case com.obrovan.haruki.R.id.root_layout:
        // The keyboard is hidden before closing, so it does not linger over the screen underneath.
        ShortcutHelper.hideSoftInput(this, false);
        onBackPressed();
        break;
      case com.obrovan.haruki.R.id.at:
        AtUserListActivity.start(this, 2);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Zero animation ids make the window close without a transition.
    overridePendingTransition(0, 0);
  }

  private void submitComment(long articleId, String content) {
    final LoadingDialog progress = new LoadingDialog(this, false);
    progress.show();
    CommentApi.getInstance()
        .postComment(articleId + "", parentId, content, new SimpleCallback() {
          @Override
          public void onSuccess(Object o) {
            // The callback's object is cast to ArticleComment, then put in the result intent and
            // the activity finishes.
            finishWithComment((ArticleComment) o);
          }

          public void finishWithComment(ArticleComment model) {
            Intent data = new Intent();
            data.putExtra("comment", model);
            FriendCircleCommentActivity.this.setResult(RESULT_OK, data);
            FriendCircleCommentActivity.this.finish();
          }

          @Override
          public void onCompleted() {
            // The isShowing check avoids dismissing a dialog that is already gone.
            if (progress.isShowing()) {
              progress.dismiss();
            }
          }
        });

    // The comment is tracked as soon as the request is issued, not when it succeeds.
    StatsTracker.track(this, StatsTracker.TrackType.TYPE_COMMENT);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the picker started with code 2 and returning RESULT_OK is handled. A name abc appends "
    // @abc " at the end of the text, whatever the cursor position.
    if (requestCode == 2 && resultCode == RESULT_OK) {
      String userName = data.getStringExtra("KEY_NAME");
      int length = commentInput.getText().length();
      commentInput.getText().insert(length, " @" + userName + " ");
    }
  }
}
