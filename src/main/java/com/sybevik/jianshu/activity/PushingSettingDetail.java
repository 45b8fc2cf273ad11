/*
 * Lists the followed users, collections or notebooks for one push type, each row with its own push
 * switch. The type code from the intent is turned into a name that goes into the list URLs and
 * picks how avatars are drawn. The first page replaces the adapter's items under a progress
 * dialog, and later pages, asked for by the list when the user scrolls, are appended without one.
 * Flipping a row's switch changes that item's enable_push right away, sends a PUT, and changes it
 * back if the request fails.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.base.widgets.AutoFlipOverListView;
import com.sybevik.jianshu.entity.PushEnableEntity;
import com.sybevik.jianshu.entity.PushingListEntity.PushingEntity;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.ImageUrlUtils;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.sybevik.jianshu.widget.ViewHolder;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started through start with a "label" title and a "type" code from 1 to 3.
 */
@SuppressWarnings("rawtypes")
public class PushingSettingDetail extends BaseActivity2 {

	private static final String TAG = PushingSettingDetail.class
			.getSimpleName();
	private AutoFlipOverListView listView;
	private PushingListAdapter adapter;
	private String pushingTypeName;
	private MyProgressDialog progressDialog;

	public static void start(Context context, String title, int type) {
		Intent intent = new Intent(context, PushingSettingDetail.class);
		intent.putExtra("label", title);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * Maps the int codes in the intent to the names used in the API; fromCode returns null for
	 * codes other than 1, 2 and 3.
	 */
	private enum PushingType {
		user(1), collection(2), notebook(3);

		private final int code;

		private PushingType(int code) {
			this.code = code;
		}

		public static PushingType fromCode(int code) {
			for (PushingType typ : PushingType.values()) {
				if (typ.code == code) {
					return typ;
				}
			}
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("label");
		int type = getIntent().getIntExtra("type", 0);
		setTitle(title);
		setContentLayout(R.layout.activity_pushing_setting_detail);
		setupViews();

		// The enum name, such as "collection", is what pushingListUrl and the notebook check in
		// getView receive.
		pushingTypeName = PushingType.fromCode(type).name();
		loadFirstPage();
	}

	private void setupViews() {
		// Picks the label placed in the title and description format strings; for example code 2
		// fills both with the zhuan_ti string.
		int typeCode = getIntent().getIntExtra("type", 0);
		String typeName = null;
		if (typeCode == 1) {
			typeName = getString(R.string.user);
		} else if (typeCode == 2) {
			typeName = getString(R.string.zhuan_ti);
		} else if (typeCode == 3) {
			typeName = getString(R.string.wen_ji);
		}
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		String title = String
				.format(getString(R.string.manage_pushing_of), typeName);
		tvTitle.setText(title);

		TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
		String desc = String.format(getString(R.string.tips_manage_pushing_of),
				typeName);
		tvDesc.setText(desc);

		listView = (AutoFlipOverListView) findViewById(R.id.list);
		listView.setRefreshEnabled(false);
		// Kept equal to the page size of 15 passed to every pushingListUrl call.
		listView.setPageSize(15);
		listView.setOnLoadNextPageListener(new AutoFlipOverListView.OnLoadNextPageListener() {

			@Override
			public void onLoadNextPage() {
				loadNextPage();
			}
		});

		adapter = new PushingListAdapter();
		listView.setAdapter(adapter);
	}

	private void loadFirstPage() {
		// Always page 1; setItems replaces any rows already shown.
		String url = ApiUrls.pushingListUrl(1, 15, pushingTypeName);
		requestList(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					List<PushingEntity> dataList = new Gson().fromJson(
							response,
							new TypeToken<List<PushingEntity>>() {
							}.getType());
					adapter.setItems(dataList);
				} catch (Exception e) {
					LogUtil.debug(TAG, "exception " + KeyboardUtils.getStackTraceString(e));
				}
			}
		}, true);
	}

	private void loadNextPage() {
		// The list decides the next page number; the result is appended, so earlier pages stay
		// visible.
		int page = listView.getNextPage();
		String url = ApiUrls.pushingListUrl(page, 15, pushingTypeName);
		requestList(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					List<PushingEntity> dataList = new Gson().fromJson(
							response,
							new TypeToken<List<PushingEntity>>() {
							}.getType());
					adapter.appendItems(dataList);
				} catch (Exception e) {
					LogUtil.debug(TAG, "exception " + KeyboardUtils.getStackTraceString(e));
				}
			}
		}, false);
	}

	private void requestList(String url,
			Response.Listener<String> responseListener,
            final boolean shouldShowProgressDialog) {
        // Only the first page shows the dialog, so only the first page hides it in onFinish,
        // whether or not the request succeeded.
        if (shouldShowProgressDialog) {
		    showProgress();
        }
		ApiRequest request = new ApiRequest(Request.Method.GET, url,
				responseListener, new ApiErrorListener());
        request.addRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (shouldShowProgressDialog) {
                    hideProgress();
                }
            }
        });
		request.setTag(hashCode());
		RequestQueue queue = VolleyHelper.getRequestQueue(this);
		queue.add(request);
		queue.start();
	}

	private class PushingListAdapter extends BaseAdapter {
		@SuppressWarnings("unchecked")
		private List<PushingEntity> items = new ArrayList();
		private Context context = PushingSettingDetail.this;
		private LayoutInflater inflater = LayoutInflater.from(context);
		/**
		 * Avatar edge in pixels for 40dp; the image URL is resized to this square before loading.
		 */
		private int avatarSize = KeyboardUtils.dpToPx(context, 40.0F);

		public PushingListAdapter() {
		}

		@Override
		public Object getItem(int arg0) {
			return getItemAt(arg0);
		}

		@SuppressWarnings("unchecked")
		public void setItems(List<PushingEntity> newDataList) {
			// Cleared before adding, so a null list leaves the adapter empty.
			items.clear();
			if (newDataList != null) {
				items.addAll(newDataList);
			}
			notifyDataSetChanged();
		}

		private void appendItems(List<PushingEntity> newDataList) {
			if (newDataList != null) {
				items.addAll(newDataList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public PushingEntity getItemAt(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused and only new rows are inflated; every field below is reset
			// on each bind because a reused row still holds an earlier item's values.
			convertView = (convertView != null) ? convertView : inflater
					.inflate(R.layout.item_pushing_detail, parent, false);

			PushingEntity item = getItemAt(position);

			ViewHolder holder = ViewHolder.get(convertView);
			RoundedImageView img = (RoundedImageView) holder
					.getView(R.id.avatar);
			// Notebooks have no image field in use here, so they all show one fixed drawable.
			if ("notebook".equals(pushingTypeName)) {
				img.setImageResource(R.drawable.wj_image);
			} else {
				loadAvatar(item.image, img);
			}
			TextView tvName = (TextView) holder.getView(R.id.tv_name);
			tvName.setText(item.name);

			SmartSwitchButton switcher = (SmartSwitchButton) holder
					.getView(R.id.switcher);
			LogUtil.debug(TAG, "enable " + item.enable_push);
			switcher.setChecked(item.enable_push);
			// The position is stored on the switch so the single shared listener can tell which
			// item was flipped.
			switcher.setTag(position);
			switcher.setOnCheckedChangedListener(switchListener);

			// 最后一行不显示左右边距
			{
				View line = holder.getView(R.id.line);
				ViewGroup.LayoutParams lp = line.getLayoutParams();
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
					// The row's original margins are saved on the first bind, since they are
					// overwritten below. With margins of 16 and 16, the last row gets 0 and 0, and
					// the same view reused for a middle row gets 16 and 16 back from the tag.
					if (line.getTag(R.id.line) == null) {
						line.setTag(R.id.line, new int[] { mlp.leftMargin, mlp.rightMargin });
					}
					int[] margins = (int[]) line.getTag(R.id.line);
					boolean isLast = position == getCount() - 1;
					mlp.leftMargin = isLast ? 0 : margins[0];
					mlp.rightMargin = isLast ? 0 : margins[1];
					line.setLayoutParams(mlp);
				}
			}

			return convertView;
		}

		private void loadAvatar(String url, RoundedImageView avatar) {
			if (url != null) {
				String s1 = ImageUrlUtils.getResizedUrl(url, avatarSize, avatarSize);
				ImageLoader.load(context, avatar, s1);
			} else {
				avatar.setImageDrawable(null);
			}
		}

		/**
		 * One listener instance serves all rows; it relies on the position tag set in getView.
		 */
		private SmartSwitchButton.OnCheckedChangedListener switchListener = new SmartSwitchButton.OnCheckedChangedListener() {
			@Override
			public void onCheckedChange(boolean isChecked,
					SmartSwitchButton view) {
				int position = (Integer) view.getTag();
				PushingEntity item = getItemAt(position);
				LogUtil.debug(TAG, "position " + position + ", enable "
						+ item.enable_push);
				// 先默认值取反
				item.enable_push = !item.enable_push;
				updatePushingEnable(String.valueOf(item.source_identity),
						isChecked, item);
			}
		};
	}

	/**
	 * Sends switch_to on or off for one followed source, identified by its source_identity.
	 */
	private void updatePushingEnable(String identity, final boolean open,
									 final PushingEntity item) {
		showProgress();
		String url = ApiUrls.pushEnableUrl(identity);
		ApiRequest req = new ApiRequest(Request.Method.PUT, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							PushEnableEntity entity = new Gson().fromJson(
									response, PushEnableEntity.class);
							ToastUtil.show(PushingSettingDetail.this,
									entity.message, Toast.LENGTH_SHORT);
						} catch (Exception e) {
							LogUtil.debug(TAG,
									"exception  " + KeyboardUtils.getStackTraceString(e));
						}
					}
				}, new ApiErrorListener()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("switch_to", open ? "on" : "off");
				return params;
			}
		};
		// Callbacks run with the request's outcome; this one undoes the early flip of enable_push
		// when the request fails.
		req.addRequestCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onFinish(boolean isSuccess) {
				if (!isSuccess) {
					item.enable_push = !item.enable_push;
				}
			}
		});
		// Closes the dialog opened at the start of this call, whatever the outcome.
		req.addRequestCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onFinish(boolean isSuccess) {
				hideProgress();
			}
		});
		req.setTag(hashCode());
		RequestQueue queue = VolleyHelper.getRequestQueue(this);
		queue.add(req);
	}

	/**
	 * Does nothing if the dialog was never created or is not showing.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * One dialog is reused for list loads and switch updates; show is skipped when it is already
	 * visible.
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
