/*
 * Shows the current user's linked social accounts and lets each be switched between public and
 * hidden. initViews adds one switch row for every account named weibo, douban or google_plus, or
 * shows a no-accounts message when the user has no accesses. Toggling a switch sends a PUT with a
 * multipart sns[public] field. When the response looks like an account object, updatePublicState
 * updates the cached user's accesses and public_snses lists, posts a change event and saves the
 * user.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.auth.AuthUtils;
import com.sybevik.jianshu.common.eventbus.core.EventBus;
import com.sybevik.jianshu.common.model.ChangeEvent;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.obrovan.haruki.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VisiableSocialAccountActivity extends BaseActivity2 {
	private static final String TAG = VisiableSocialAccountActivity.class.getSimpleName();

	/**
	 * The current user, taken from the application in onCreate. initViews reads it, and
	 * updatePublicState changes it in place.
	 */
	private UserRB user;
	private TextView reminderView;
	private LinearLayout snsContainer;
	private Button editorButton;
	private LinearLayout rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_visiable_social_account);
		user = JSMainApplication.getInstance().getCurrentUser();

		initViews();
	}

	/**
	 * Created on the first toggle and reused afterwards. It is shown on the toggled switch and
	 * dismissed when the request completes.
	 */
	ViewHelper progressDialog;
	/**
	 * Only switches tagged with a UserRB.Snses trigger a request. The switch's current checked
	 * state becomes the requested visibility.
	 */
	private SmartSwitchButton.OnCheckedChangedListener checkedListener = new SmartSwitchButton.OnCheckedChangedListener() {
		@Override
		public void onCheckedChange(boolean isChecked, SmartSwitchButton button) {
			if (LogUtil.isDebug())
				LogUtil.d(TAG, "onCheckedChange boolean isChecked " + isChecked);

			Object obj = button.getTag();
			if (obj != null && obj instanceof UserRB.Snses) {
				if (LogUtil.isDebug())
					LogUtil.d(TAG, "Object is instance of UserRB.Snses");
				UserRB.Snses snses = (UserRB.Snses) obj;
				sendVisibilityRequest(snses, button.isChecked(), button);
			}
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
		snsContainer = (LinearLayout) findViewById(R.id.root_linear);
		rootView = (LinearLayout) findViewById(R.id.rootView);
		rootView.setVisibility(View.GONE);
		reminderView = (TextView) findViewById(R.id.tv_reminder);
		editorButton = (Button) findViewById(R.id.btn_editor);
		// Accesses that are null or empty show the null_social message and hide the editor button.
		// If user is null, neither branch runs and the root stays hidden.
		if (user != null && ((user.accesses != null && user.accesses.size() < 1) || user.accesses == null)) {
			snsContainer.setGravity(Gravity.CENTER);
			rootView.setVisibility(View.VISIBLE);
			rootView.setBackgroundResource(0);
			reminderView.setText(getText(R.string.null_social));
			editorButton.setVisibility(View.GONE);
		} else if (user != null && user.accesses != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (UserRB.Accesses accesses : user.accesses) {
				if (accesses.snses != null) {
					for (int i = 0; i < accesses.snses.size(); i++) {
						UserRB.Snses snse = accesses.snses.get(i);
						String snsName = getSnsName(snse);
						// Only these three provider names get a row. Accounts from other providers
						// are listed nowhere on this screen.
						if ("weibo".equals(snsName) || "douban".equals(snsName) || "google_plus".equals(snsName)) {
							View viewItem = inflater.inflate(R.layout.item_social_visiable, snsContainer, false);
							TextView name = (TextView) viewItem.findViewById(R.id.text_name);
							SmartSwitchButton switchButton = (SmartSwitchButton) viewItem.findViewById(R.id.switch_button);
							if (snse != null) {
								name.setText(AuthUtils.getSnsDisplayName(snse.name));
								switchButton.setChecked(snse.is_public);
								switchButton.setOnCheckedChangedListener(checkedListener);
								// The tag ties the switch back to its account so checkedListener
								// can build the request.
								switchButton.setTag(snse);
								snsContainer.addView(viewItem);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Matches the account by id. In each accesses entry, the first snses item with that id gets
	 * the new flag. In public_snses, turning visibility off removes the first entry with that id,
	 * for example id 7, and turning it on appends pSns. Either list is skipped when it is null.
	 */
	private void updatePublicState(UserRB.Snses pSns, boolean isPublic) {
		if (user.accesses != null) {
			for (UserRB.Accesses accesses : user.accesses) {
				if (accesses.snses != null) {
					LogUtil.d(this, "accesses = " + accesses.provider);
					for (int i = 0; i < accesses.snses.size(); i++) {
						UserRB.Snses snse = accesses.snses.get(i);
						if (snse != null && snse.id == pSns.id) {
							snse.is_public = isPublic;
							break;
						}
					}
				}
			}
		}

		if (user.public_snses != null) {
			if (!isPublic) {
				int removeIndex = -1;
				for (int i = 0; i < user.public_snses.size(); i++) {
					UserRB.Snses snses = user.public_snses.get(i);
					if (snses != null) {
						LogUtil.d(this, "sns name = " + snses.name);
						if (snses.id == pSns.id) {
							removeIndex = i;
							break;
						}
					}
				}

				if (removeIndex != -1) {
					user.public_snses.remove(removeIndex);
				}
			} else {
				user.public_snses.add(pSns);
			}
		}

		if (LogUtil.isDebug()) {
			LogUtil.printObject(user);
		}
		// Other screens learn of the change through the event, and the updated user is then saved.
		EventBus.getInstance().post(new ChangeEvent("social_account_show_change"));
		UserDao.save(user, true);
	}

	private void sendVisibilityRequest(final UserRB.Snses snses, final boolean isPublic, SmartSwitchButton actionView) {
		String url = ApiUrls.snsUrl(snses.id);

		if (progressDialog == null) {
			progressDialog = new ViewHelper();
		}

		progressDialog.showLoading(actionView, this);

		ApiRequest request = new ApiRequest(Request.Method.PUT, url, actionView, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (LogUtil.isDebug()) {
					LogUtil.d(TAG, "update sns " + response);
				}
				// The response counts as success only if its text contains both "name" and "id".
				// Any other response leaves the local user unchanged, even though the switch has
				// already flipped.
				if (response != null && response.contains("name") && response.contains("id")) {
					updatePublicState(snses, isPublic);
				}
			}
		}, new ApiErrorListener()) {
			// Set in getBody and read in getBodyContentType, so the body must be built before the
			// content type is asked for.
			HttpEntity httpEntity;

			@Override
			public byte[] getBody() throws AuthFailureError {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				ContentType contentType = ContentType.create("application/json", "utf-8");
				// Sends "1" for public and "0" for hidden.
				builder.addTextBody("sns[public]", isPublic ? "1" : "0", contentType);
				httpEntity = builder.build();
				return toByteArray(httpEntity);
			}

			@Override
			public String getBodyContentType() {
				// The multipart content type includes the boundary the builder generated for this
				// body.
				return httpEntity.getContentType().getValue();
			}

			// A write failure is only logged, and whatever bytes were written are still returned.
			private byte[] toByteArray(HttpEntity entity) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					entity.writeTo(bos);
				} catch (IOException exception) {
					VolleyLog.e("IOException writing to ByteArrayOutputStream");
				}
				byte[] data = bos.toByteArray();
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}
		};

		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onComplete(boolean success) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		request.setTag(hashCode());
		RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
		requestQueue.add(request);
		requestQueue.start();
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, VisiableSocialAccountActivity.class);
		// Opened with request code 2260, so the caller receives the result under that code.
		activity.startActivityForResult(intent, 2260);
	}

	/**
	 * A null entry yields a name that matches none of the three providers, so it gets no row.
	 */
	private static String getSnsName(UserRB.Snses sns) {
		return sns == null ? "" : sns.name;
	}
}
