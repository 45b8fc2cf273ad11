/*
 * Shows the invitation page of the site in an embedded web view, adding the signed-in user's id to
 * the query when there is one. Link taps are intercepted: app-scheme user links open the native
 * user screen, wallet links open the native wallet for a signed-in user, and other links load in
 * place. Page script can call the registered share bridge, which shows one reused share popup, but
 * only while the current page is on the site host.
 */
package com.sybevik.jianshu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.pay.ui.WalletActivity;
import com.sybevik.jianshu.sharing.popup.ShareWindow;
import com.sybevik.jianshu.util.LogUtil;
import com.obrovan.haruki.R;
import com.obrovan.safewebview.JSInterface;
import com.obrovan.safewebview.SafeWebView;

public class HotActiviesActivity extends BaseActivity {

	private static final String TAG = HotActiviesActivity
			.class.getSimpleName();
	private static final String SITE_HOST = "www.notes-site.example";
	private SafeWebView webView;
	private UserRB currentUser;
	private ShareWindow shareWindow;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildContentView(R.layout.activity_hot_activies));
		initWebView();
	}

	private void initWebView() {
		String mUrl = "http://www.notes-site.example/user_invitations";
		currentUser = JSMainApplication.getInstance().getCurrentUser();
		if (currentUser != null){
			// For a user whose id is 42 the URL becomes
			// ".../user_invitations?user_id=42&app=haruki"; without a user the bare page loads.
			mUrl = mUrl + "?user_id=" + String.valueOf(currentUser.id) + "&" + "app=haruki";
		}
		webView = (SafeWebView) findViewById(R.id.browser);
		WebViewClient viewClient = new WebViewClient() {
			// Every branch returns true, so the web view never navigates by itself; ordinary links
			// go through the explicit loadUrl in the last branch.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int userId = parseUserId(url);
				if (userId >= 0) {
					UserCenterActivity.start(HotActiviesActivity.this, String.valueOf(userId));
				} else if (url.startsWith("http://www.notes-site.example/wallet")
							&& currentUser != null) {
						WalletActivity.start(HotActiviesActivity.this);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		};
		webView.setWebViewClient(viewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		ShareExculsiveLinkListener listener = new ShareExculsiveLinkListener();
		webView.addJSInterface(listener, "androidShareListener");
		webView.loadUrl(mUrl);
	}

	private int parseUserId(String link) {
		LogUtil.debug(TAG, "special url  " + link);
		int userId = -1;
		if (null != link && !link.equals("") && link.startsWith("jianshu://users/")) {
			int index = link.indexOf("users/");
			int offset = 6; // "users/".length();
			try {
				userId = Integer.parseInt(link.substring(index + offset));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userId;
	}

	private boolean isSitePage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& SITE_HOST.equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Created on the first call only; later calls return that same window, whatever specialUrl
	 * they pass.
	 */
	private ShareWindow getShareWindow(String specialUrl) {
		if (shareWindow == null) {
			shareWindow = new ShareWindow(HotActiviesActivity.this, specialUrl);
		}
		return shareWindow;
	}

	private class ShareExculsiveLinkListener{
		@JSInterface
		public void share(WebView webView, final String specialUrl) {
			// The handler was created with the activity, so the popup work runs on that thread's
			// looper rather than on the thread the bridge call arrives on.
			handler.post(new Runnable() {
				public void run() {
					if (!isSitePage(HotActiviesActivity.this.webView.getUrl())) {
						return;
					}
					ShareWindow shareWindow = getShareWindow(specialUrl);
					// Repeated share calls while the popup is open do not show it a second time.
					if (!shareWindow.isShowing()) {
						shareWindow.show(HotActiviesActivity.this.webView);
					}
				}
			});

		}
	}

}
