/*
 * Shows the notebook list of the user whose id arrives in the "_id" extra. It uses the signed-in
 * user's write endpoint when the id matches that user, and the public per-user endpoint otherwise,
 * and hands that URL to a NotebookListFragment under "key_data". Later intents delivered to the
 * running instance select a notebook in that fragment.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.fragment.NotebookListFragment;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.obrovan.haruki.R;

public class NotebookListActivity extends BaseActivity {
	private String userId;
	private NotebookListFragment notebookListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_fragment_replace);
		readUserId();
		// readUserId has already called finish() when the id is missing; returning here skips
		// building the fragment, since finish does not stop onCreate.
		if (userId == null) {
			return;
		}
		UserRB user = JSMainApplication.getInstance().getCurrentUser();
		String userApiUrl;
		// Compares as strings, e.g. user id 7 becomes "7" and matches an extra of "7".
		if (user != null && userId.equals(user.id+"")) {
			userApiUrl =  AvatarUrlUtil.BASE_URL+"/write/notebooks?";
		} else {
			userApiUrl =  AvatarUrlUtil.BASE_URL+"/users/" + userId + "/notebooks?";
		}

		notebookListFragment = new NotebookListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_data", userApiUrl);
		notebookListFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_replace, notebookListFragment, NotebookListFragment.class.getSimpleName()).commit();

		setupTitlebar();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		LogUtil.e("MSG", "NotebookListActivity onNewIntent");
		if (intent != null) {
			// A missing extra yields 0, which is still passed on to setSelectedNotebook.
			Long notebookId = intent.getLongExtra("notebookId", 0);
			selectNotebook(notebookId);
		}
	}
	
	private void selectNotebook(long notebookId) {
		// Null when onCreate returned early because the id was missing.
		if(notebookListFragment != null) {
			notebookListFragment.setSelectedNotebook(notebookId);
		}
	}

	@Override
	protected void setupTitlebar() {
		super.setupTitlebar();
	}

	private void readUserId() {
		userId = getIntent().getStringExtra("_id");
		if (userId == null) finish();
	}

	public static void start(Activity act, String user_id){
		Intent intent = new Intent(act, NotebookListActivity.class);
		intent.putExtra("_id", user_id);
		act.startActivity(intent);
	}

}
