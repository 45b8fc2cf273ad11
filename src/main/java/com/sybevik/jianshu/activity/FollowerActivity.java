/*
 * Shows the follower list of the user whose id arrives as the "_id" extra. It places a
 * FollowerListFragment, given the followers URL and a tab name, in the replace container. start()
 * builds the intent that carries that id.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.fragment.FollowerListFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.obrovan.haruki.R;

public class FollowerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.layout_fragment_replace);
		// Must run before the URL is built, because it sets userId.
		readUserId();
		String url = ApiUrls.BASE_URL + "/users/" + userId + "/followers?";
		FollowerListFragment f = new FollowerListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("child_tab_name", "粉丝列表");
		bundle.putString("key_data", url);
		f.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace, f, FollowerActivity.class.getSimpleName()).commit();
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
	}

	private void readUserId() {
		userId = getIntent().getStringExtra("_id");
		if (userId == null) {
			// finish() only schedules the close and does not return from onCreate, so the lines
			// after readUserId still run.
			finish();
		}
	}

	/**
	 * Set only by readUserId and read once in onCreate to build the followers URL.
	 */
	private String userId;

	public static void start(Activity act, String user_id) {
		Intent intent = new Intent(act, FollowerActivity.class);
		intent.putExtra("_id", user_id);
		act.startActivity(intent);
	}
}
