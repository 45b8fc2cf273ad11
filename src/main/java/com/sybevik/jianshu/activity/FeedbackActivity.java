/*
 * Collects feedback text and an optional contact from two fields and posts them to the
 * app_feedbacks endpoint. onCreate sets the layout and calls setupTitlebar, which finds the fields
 * and adds a text menu item. Tapping the item checks the content and sends it; a long press writes
 * the contact text through FileLogger. A progress dialog covers the request and is dismissed by
 * the request callback, and on success the content is cleared, a toast is shown and the screen
 * closes.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.FileLogger;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 * 用于向后台发送反馈数据
 */
public class FeedbackActivity extends BaseActivity2{

	private EditText contentEdit;
	private EditText contactEdit;
	private TextView submitItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_feedback);
		// Called after the layout is set, because the override looks up the edit fields in it.
		setupTitlebar();
	}

	@Override
	protected void setupTitlebar() {
		super.setupTitlebar();
		contentEdit = (EditText)findViewById(R.id.edit_feedback_content);
		contactEdit = (EditText)findViewById(R.id.edit_feedback_contact);
		if(titlebar != null){
			submitItem = titlebar.addTextMenu("提交", 0);
			// Writes the contact field's text through both FileLogger overloads and returns false,
			// which leaves the event unconsumed.
			submitItem.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					LogUtil.d("debug_point", "-------log-------");
					String contactStr = contactEdit.getText().toString();
					FileLogger.writeLog(contactStr,FeedbackActivity.this);
					FileLogger.writeLog(contactStr);
					return false;
				}
			});
			submitItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = contentEdit.getText().toString();
					// Content made only of whitespace counts as empty and is refused with a toast.
					if(content.trim().equals("")){
						ToastUtil.show(FeedbackActivity.this,R.string.nei_rong_kong,-1);
					}else{
						hideKeyboard();
						sendFeedback(content,v);
					}
				}
			});
		}
	}
	
	private void sendFeedback(final String content, View v){
		RequestQueue mQueue = VolleyHelper.getRequestQueue(getApplicationContext());
		final MyProgressDialog dialog = new MyProgressDialog(FeedbackActivity.this, false);
		dialog.show();
		// The token goes into the URL, while content and contact are sent in the POST body built
		// by getParams.
		String url = ApiUrls.baseUrl + "/app_feedbacks?";
		url = ApiUrls.appendToken(url);
		ApiRequest request = new ApiRequest(Request.Method.POST, url, v, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.onStringResponse((String) response);
            }

            public void onStringResponse(String response) {
                // The field is cleared only once the server took the feedback, so a failed send keeps the text.
                contentEdit.setText("");
                ToastUtil.show(FeedbackActivity.this, R.string.fa_song_cheng_gon, -1);
                finish();
            }
        }, new ApiErrorListener()){
            
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>(1);
                map.put("content", content);
				// The contact is read when Volley builds the body, not at the moment the button
				// was tapped.
				map.put("contact",contactEdit.getText().toString());
                LogUtil.e(FeedbackActivity.this, "post_params = " + map);
                return map;
            }
        }; 
        // The dialog is dismissed on success and on failure alike.
        request.setRequestCallback(new ApiRequest.RequestCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				dialog.dismiss();
			}
		});
		request.setTag(hashCode());
		// Timeout is 10000 ms with zero retries, so the multiplier of 1 never takes effect.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1);
        request.setRetryPolicy(policy); //设置不重试不多次提交
        mQueue.add(request); 
	}
	

	/**
	 * 打开意见反馈界面
	 */
	public static void start(Activity act) {
		Intent intent = new Intent(act, FeedbackActivity.class);
		act.startActivity(intent);
	}
	
	//隐藏键盘
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// When no view has focus there is no window token, so nothing is hidden.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideKeyboard();
	}

}
