/*
 * Shows either the users a given user follows or that user's followers, in a UserListFragment
 * placed in the fragment_replace container. The user id and the is_follower flag come from the
 * intent that start writes. The flag picks the following or followers URL and title, and the list
 * type is 0 or 1 for the signed-in user's own lists and 3 for anyone else's.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.fragment.UserListFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.obrovan.haruki.R;

/**
 * 关注界面
 */
public class FollowingActivity extends BaseActivity2{

	private boolean isFollower;
	private String url,userId,title;
	private int listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_fragment_replace);
		readIntent();
		// readIntent has already called finish when the id is missing; returning here stops the
		// rest from running with a null id.
		if (userId == null) {
			return;
		}
		if (isFollower){
			url = ApiUrls.baseUrl + "/users/" + userId + "/following?";
			title = "关注";
			if (isCurrentUser(userId)){
				listType = 0;
			} else {
				listType = 3;
			}
		} else {
			url = ApiUrls.baseUrl + "/users/" + userId + "/followers?";
			title = "粉丝";
			if (isCurrentUser(userId)){
				listType = 1;
			} else {
				listType = 3;
			}
		}
		showUserList(url,title,listType);
	}
	
	private void showUserList(String url,String title,int type){
		titlebar.setTitle(title);
		UserListFragment fragment = new UserListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("child_tab_name", title);
		bundle.putString("key_data", url);
		bundle.putInt("user_list_type", type);
		fragment.setArguments(bundle);
		// replace swaps out whatever fragment the container currently holds.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_replace, fragment,
				FollowingActivity.class.getSimpleName()).commit();
	}
	
	private void readIntent(){
		userId = getIntent().getStringExtra("_id");
		isFollower = getIntent().getBooleanExtra("is_follower", false);
		if(userId == null){
			finish();
		}
	}
	
	/**
	 * 打开用户关注界面
	 * @param isFollower: true:表示关注列表, false:表示粉丝列表
	 */
	public static void start(Activity act, String user_id,
			boolean isFollower) {
		Intent intent = new Intent(act, FollowingActivity.class);
		intent.putExtra("_id", user_id);
		intent.putExtra("is_follower", isFollower);
		act.startActivity(intent);
	}

	private boolean isCurrentUser(String userId){
		// Compares, ignoring case, with the current user id turned into a string.
		return userId.equalsIgnoreCase(String.valueOf(JSMainApplication.getInstance().getCurrentUserId()));
	}
}
