/*
 * Hosts the home feed fragment for the current user, and closes with a toast when no user is
 * stored. createFragment builds a DynamicFragment carrying the feed URL, a tab name and a cache
 * tag, and showFragment adds it to the container in one transaction.
 */
package com.sybevik.jianshu.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.account.UserCenter;
import com.sybevik.jianshu.user.UserManager;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.fragment.DynamicFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.ToastUtils;
import com.obrovan.haruki.R;

/**
 * 主页动态
 */
public class DynamicActivity extends BaseActivity {

	private UserRB user;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.debug("MSG", "DynamicActivity onCreate");
		setLayout(R.layout.activity_common);
		user = UserManager.CurrentUserHolder.getUser(this);
		// finish() does not end onCreate, so the else branch is what keeps showFragment from
		// running without a user.
		if (user == null) {
			ToastUtils.show(this, R.string.user_not_exists, -1);
			finish();
		} else {
			showFragment();
		}
	}

	/**
	 * 显示Fragment
	 */
	private void showFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.container, createFragment(), DynamicActivity.class.getSimpleName());
		transaction.commit();
	}

	private Fragment createFragment() {
		// The instance is cached in a field, so repeated calls return the same fragment with its
		// arguments set only once.
		if (fragment == null) {
			fragment = new DynamicFragment();
			// The URL uses UserCenter's user id, while the cache tag below uses the id of the
			// stored UserRB.
			String url = ApiUrls.dynamicUrl(UserCenter.getInstance().getUserId());
			Bundle data = new Bundle();
			data.putString("key_data", url);
			data.putString("child_tab_name", "主页动态");
			data.putString("cache_tag", "dynamic_" + user.id);
			fragment.setArguments(data);
		}
		return fragment;
	}
}
