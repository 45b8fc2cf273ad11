/*
 * Runs a transparent comment-input screen for one article. Each launcher puts the article id into
 * the intent, plus either a hint or an @-prefilled reply target with a parent id. onCreate reads
 * these extras into fields before the views are built. The send button posts the text through
 * ApiClient, and on success the returned ArticleComment becomes the activity result and the screen
 * closes. The @ button opens a user picker, and onActivityResult appends the picked nickname to
 * the text; tapping the root area hides the keyboard and backs out.
 */
package com.sybevik.jianshu.common.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.obrovan.wireless.articleV2.comment.AtUserListActivity;
import com.sybevik.jianshu.entity.ArticleComment;
import com.sybevik.jianshu.util.ActionRecorder;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.FastClickUtils;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.DispatchKeyEventPreImeLayout;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

public class CommentActivity extends Activity implements View.OnClickListener {
	private EditText commentEditText;
	private TextView sendButton;
	private long parentId = 0;
	private long articleId = 0;
	private String commentHint = null;
	private String atUser = null;

	/**
	 * Started for a result, so the caller gets the posted comment back; parentId is not put in the
	 * intent, so loadIntentExtras falls back to 0.
	 */
	public static void startCommentForResult(Activity activity, long articleId, String commentHint, int requestCode) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("commentHint", commentHint);
		activity.startActivityForResult(intent, requestCode);
		// Zero for both animation resources means the window opens with no animation, matching
		// onBackPressed.
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Launched with startActivity, so no caller receives the result set in the success callback.
	 */
	public static void startReplyComment(Activity activity, long articleId, String atUser, long parentId) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("atUser", atUser);
		intent.putExtra("parentId", parentId);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView for the layout to use it; a mode other
		// than DAY or NIGHT keeps the default theme.
		switch (EditorSettings.getThemeMode(this)) {
		case DAY:
			setTheme(R.style.theme_transparent_day);
			break;
		case NIGHT:
			setTheme(R.style.theme_transparent_night);
			break;
		}
		setContentView(R.layout.pop_article_input);
		// Extras must be loaded first, because initViews reads commentHint and atUser to fill the
		// edit box.
		loadIntentExtras();
		initViews();
	}

	private void loadIntentExtras() {
		// Absent extras become 0 or null, so a new comment has parentId 0 and a reply has no hint.
		parentId = getIntent().getLongExtra("parentId", 0);
		articleId = getIntent().getLongExtra("articleId", 0);
		commentHint = getIntent().getStringExtra("commentHint");
		atUser = getIntent().getStringExtra("atUser");
	}

	private void initViews() {
		DispatchKeyEventPreImeLayout dispatchKeyEventPreImeLayout = (DispatchKeyEventPreImeLayout) findViewById(R.id.linear_input);
		dispatchKeyEventPreImeLayout.setBackActivity(this);
		dispatchKeyEventPreImeLayout.setOnClickListener(this);
		sendButton = (TextView) findViewById(R.id.text_comment_send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String comment = commentEditText.getText().toString();
				// Only truly empty text is rejected with a toast; text made only of spaces is not
				// empty and is sent.
				if (TextUtils.isEmpty(comment)) {
					ToastUtil.showToast(CommentActivity.this, "评论内容不能为空", Toast.LENGTH_LONG);
				} else {
					sendComment(articleId, comment);
				}
			}
		});
		commentEditText = ((EditText) findViewById(R.id.edit_comment));
		if (!TextUtils.isEmpty(commentHint)) {
			commentEditText.setHint(commentHint);
		}
		if (!TextUtils.isEmpty(atUser)) {
			// The reply target is prefilled as text, and the hint set above shows only while the
			// text is empty.
			commentEditText.setText(atUser);
		}
		commentEditText.requestFocus();
		findViewById(R.id.frame_rootview).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Rapid repeated taps are dropped before any branch runs.
		if (FastClickUtils.isFastDoubleClick())
			return;
		switch (view.getId()) {
		case R.id.frame_rootview:
			KeyboardUtils.setSoftInputVisible(this, false);
			onBackPressed();
			break;
		case R.id.at:
			// Request code 2 has to match the check in onActivityResult.
			AtUserListActivity.start(this, 2);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so that closing is not animated either.
		overridePendingTransition(0, 0);
	}

	private void sendComment(long articleId, String comment) {
		// Only onFinish dismisses this dialog.
		final MyProgressDialog progress = new MyProgressDialog(this, false);
		progress.show();
		// The article id is sent as a string, while parentId comes from the field set in
		// loadIntentExtras.
		ApiClient.getInstance().postComment("" + articleId, parentId, comment, new ApiCallback<ArticleComment>() {

			@Override
			public void onSuccess(ArticleComment model) {
				Intent data = new Intent();
				// The posted comment goes back under the key "comment" for the caller of
				// startCommentForResult.
				data.putExtra("comment", model);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFinish() {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
		// The action is recorded right after the request call, without depending on either
		// callback.
		ActionRecorder.record(this, ActionRecorder.ActionType.TYPE_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's code 2 with RESULT_OK is handled, so a cancelled pick never reads
		// data.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			String nickName = data.getStringExtra("nickName");
			// Inserting at the text length appends; for example, text "hi" and nickname "amy"
			// become "hi @amy ".
			int where = commentEditText.getText().length();
			commentEditText.getText().insert(where, " @" + nickName + " ");
		}
	}
}
