/*
 * Screen for the subscription update-push settings: a main switch, a default-on switch for new
 * subscriptions, and rows that open per-type detail screens. Each switch first shows its locally
 * saved value, then loadSettings replaces both with the server's values. Toggling a switch sends a
 * PUT with "switch_to" set to on or off under a progress dialog; on success the local settings are
 * saved, and on failure the switch is set back to the opposite value.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.api.callback.ResultCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.PushEnableEntity;
import com.sybevik.jianshu.entity.PushingSettingEntity;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;

/**
 * 本文更新推送设置界面
 */
public class PushingSettingActivity extends BaseActivity2 implements
		View.OnClickListener {

	/**
	 * Main switch; its state also decides whether subContainer is shown.
	 */
	private SmartSwitchButton mainPushingSwitcher;
	/**
	 * Holds the options that only apply while the main push switch is on.
	 */
	private View subContainer;
	private static final String TAG = PushingSettingActivity.class
			.getSimpleName();
	private SmartSwitchButton defaultOpenSwitcher;
	private MyProgressDialog progressDialog;

	/**
	 * Started for a result (request code 1001); the caller gets an "is_open_push" extra after a
	 * successful change of the main switch.
	 */
	public static void start(Activity activity) {
		Intent i = new Intent(activity, PushingSettingActivity.class);
		activity.startActivityForResult(i, 1001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_follow_pushing);

		setupViews();

		// Runs after setupViews because the server callback writes to the switches and container
		// set up there.
		loadSettings();
	}

	private void setupViews() {
		subContainer = findViewById(R.id.sub_container);
		initPushingSwitcher();

		initDefaultOpenSwitcher();

		findViewById(R.id.row_followed_user).setOnClickListener(this);
		findViewById(R.id.row_followed_collection).setOnClickListener(this);
		findViewById(R.id.row_followed_notebook).setOnClickListener(this);

		// 设置标题
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.article_push));
        }
	}

	/**
	 * 初始化总开关
	 */
	private void initPushingSwitcher() {
		boolean opened = EditorSettings.isSubscriptionPushEnabled(this);
		mainPushingSwitcher = (SmartSwitchButton) findViewById(R.id.main_pushing_switcher);
		mainPushingSwitcher.setChecked(opened);
		mainPushingSwitcher
				.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
					@Override
					public void onCheckedChange(final boolean isChecked,
							SmartSwitchButton view) {
						updatePushingSetting(isChecked);

						Analytics.onEvent(PushingSettingActivity.this,
								"enable_subscription_push");
					}
				});

		// Matches the sub-options' visibility to the saved state before the server answer arrives.
		if (opened) {
			subContainer.setVisibility(View.VISIBLE);
		} else {
			subContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求更新服务器的状态
	 */
	private void updatePushingSetting(final boolean open) {
		String url = ApiUrls.subscriptionPushUrl();
		showProgress();
		ApiRequest request = new ApiRequest(Request.Method.PUT, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						hideProgress();
						try {
							String msg = open ? "已打开更新推送" : "已关闭更新推送";
							ToastUtil.show(PushingSettingActivity.this, msg, Toast.LENGTH_SHORT);

							subContainer.setVisibility(open ? View.VISIBLE : View.GONE);
							EditorSettings.setSubscriptionPushEnabled(PushingSettingActivity.this, open);
							Intent intent = new Intent();
							intent.putExtra("is_open_push", open);
							// Only the success path sets a result; if nothing succeeds, the caller
							// sees the activity's default result.
							setResult(Activity.RESULT_OK, intent);
						} catch (Exception e) {
							LogUtil.debug(TAG, KeyboardUtils.getStackTraceString(e));
							// Any exception while applying the success reverts the switch and the
							// sub-options just as a network error does.
							applyPushingState(!open);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						hideProgress();
						applyPushingState(!open);
					}
				}) {
			// Sent as form fields of the PUT, for example switch_to=off when the switch was turned
			// off.
			protected java.util.Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("switch_to", open ? "on" : "off");
				return params;
			};
		};
		// Tagged with this activity's hash code so requests from this screen can be found by tag
		// in the shared queue.
		request.setTag(hashCode());
		VolleyHelper.getRequestQueue(this).add(request);
	}

	private void initDefaultOpenSwitcher() {
		boolean open = EditorSettings.isDefaultSubscriptionPush(this);
		defaultOpenSwitcher = (SmartSwitchButton) findViewById(R.id.default_open_switcher);
		defaultOpenSwitcher.setChecked(open);
		defaultOpenSwitcher
				.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
					@Override
					public void onCheckedChange(boolean isChecked,
							SmartSwitchButton view) {
						updateDefaultOpenSetting(isChecked);
					}
				});
	}

	/**
	 * Like updatePushingSetting, but the toast text comes from the server's JSON "message" field,
	 * and success stores two opposite flags.
	 */
	private void updateDefaultOpenSetting(final boolean open) {
		showProgress();
		String url = ApiUrls.defaultSubscriptionPushUrl();
		ApiRequest request = new ApiRequest(Request.Method.PUT, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						hideProgress();
						try {
							PushEnableEntity entity = new Gson().fromJson(
									response, PushEnableEntity.class);
							ToastUtil.show(PushingSettingActivity.this,
									entity.message, Toast.LENGTH_SHORT);
							EditorSettings.setDefaultSubscriptionPush(PushingSettingActivity.this, open);
							// Kept as the inverse of the default-push flag: turning it on stores
							// true and false respectively.
							EditorSettings.setDefaultPushDisabled(PushingSettingActivity.this, !open);

						} catch (Exception e) {
							LogUtil.debug(TAG, KeyboardUtils.getStackTraceString(e));
							// A body that does not parse, or a null message, lands here and puts
							// the switch back.
							applyDefaultOpenState(!open);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						hideProgress();
						applyDefaultOpenState(!open);
					}
				}) {
			protected java.util.Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("switch_to", open ? "on" : "off");
				return params;
			};
		};
		request.setTag(hashCode());
		VolleyHelper.getRequestQueue(this).add(request);
	}

	/**
	 * Sets both the switch and the sub-options' visibility, so they always change together.
	 */
	private void applyPushingState(boolean open) {
		mainPushingSwitcher.setChecked(open);
		if (open) {
			subContainer.setVisibility(View.VISIBLE);
		} else {
			subContainer.setVisibility(View.GONE);
		}
	}

	private void applyDefaultOpenState(boolean open) {
		defaultOpenSwitcher.setChecked(open);
	}

	/**
	 * The codes 1, 2 and 3 passed here are the ones PushingSettingDetail maps to user, collection
	 * and notebook.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.row_followed_user:
			String userTitle = getString(R.string.followed_user);
			PushingSettingDetail.start(this, userTitle, 1);
			break;
		case R.id.row_followed_collection:
			String cTitle = getString(R.string.followed_collection);
			PushingSettingDetail.start(this, cTitle, 2);
			break;
		case R.id.row_followed_notebook:

			String nTitle = getString(R.string.followed_notebook);
			PushingSettingDetail.start(this, nTitle, 3);

			break;
		}

	}

	/**
	 * 加载设置项的当前值
	 */
	private void loadSettings() {
		// Only a success is handled; on failure the switches keep the values saved locally.
		ApiClient.getInstance().getPushingSettings(new ResultCallback<PushingSettingEntity>() {
			@Override
			public void onSuccess(PushingSettingEntity entity) {
				super.onSuccess(entity);
				applyPushingState(entity.enable_subscription_push);
				EditorSettings.setSubscriptionPushEnabled(PushingSettingActivity.this,
						entity.enable_subscription_push);
				applyDefaultOpenState(entity.default_subscription_push);
				EditorSettings.setDefaultSubscriptionPush(PushingSettingActivity.this,
						entity.default_subscription_push);
			}
		});
	}

	/**
	 * Safe to call when the dialog was never created or is already closed.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The dialog is created once and reused, and show is skipped when it is already visible, so
	 * overlapping requests share one dialog.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
