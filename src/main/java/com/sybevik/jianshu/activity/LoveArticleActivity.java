/*
 * Lists the articles a user liked by placing the shared article-page fragment, given a liked-notes
 * URL built from the "_id" intent extra. start is the entry point that supplies that extra.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.CommonArticlePageFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.obrovan.haruki.R;

public class LoveArticleActivity extends BaseActivity2{
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_fragment_replace);
		readUserId();
		// For user id "7" this gives BASE_URL + "/users/7/liked_notes?", with the fragment adding
		// its own query parameters.
		String urlMarkUsersResource = ApiUrls.BASE_URL + "/users/" +  userId + "/liked_notes?";
		CommonArticlePageFragment mCommonArticlePageFragment = CommonArticlePageFragment.newInstance(urlMarkUsersResource, "喜欢文章列表");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_replace, mCommonArticlePageFragment, LoveArticleActivity.class.getSimpleName())
				.commit();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	private void readUserId() {
		// The "_id" extra is required; when it is missing the activity is finished.
		userId = (getIntent().getStringExtra("_id"));
		if (userId == null){
			this.finish();
		}
	}

	public static void start(Activity activity, String user_id) {
		Intent intent = new Intent(activity, LoveArticleActivity.class);
		intent.putExtra("_id", user_id);
		activity.startActivity(intent);
	}
}
