/*
 * Hosts an H5Fragment in the container view, built from the URL in the KEY_URL extra and the
 * TraceEventMessage in KEY_DATA. The static launch methods build that intent. The activity then
 * sends back keys to the fragment's WebView history and passes new intents and permission results
 * on to the fragment. Opening the ApiUrls.lottery URL from the homepage_make_money page also posts
 * a reward event on the app event bus.
 */
package com.sybevik.jianshu.ui.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.rxjava.events.OnReceiveRewardEvent;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.obrovan.haruki.R;

import jianshu.foundation.event.EventBus;

public class H5Activity2 extends BaseJianShuActivity {

    private H5Fragment fragment;

    public static void launchForResult(Activity context, String url, int requestCode) {
        // Rapid repeated taps are dropped, so only one result launch goes out per burst; the other
        // launch methods have no such guard.
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, H5Activity2.class);
        intent.putExtra("KEY_URL", url);
        // A new empty TraceEventMessage is always sent rather than one from the caller.
        intent.putExtra("KEY_DATA", new TraceEventMessage());
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result for request code 5001 closes this screen whatever the result code.
            case 5001:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DeviceUiUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // On re-creation, the restored fragment is removed, so the new one added below is the only
        // one in the container and the fragment field points at it.
        if (savedInstanceState != null) {
            Fragment webFragment = getSupportFragmentManager().findFragmentById(com.sybevik.jianshu.R.id.container);
            if (webFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(webFragment).commit();
            }
        }

        // Any Throwable from reading extras, creating the fragment or the reward check is printed
        // and swallowed, so onCreate completes even if no fragment is added.
        try {
            String url = getIntent().getStringExtra("KEY_URL");
            TraceEventMessage eventMessage = (TraceEventMessage) getIntent().getSerializableExtra(
                    "KEY_DATA");
            fragment = H5Fragment.newInstance(url, eventMessage, true);
            addFragment(com.sybevik.jianshu.R.id.container, fragment);

            // The reward event fires only when the URL equals ApiUrls.lottery and the message's
            // from-page is homepage_make_money.
            if (ApiUrls.lottery.equals(url) && "homepage_make_money".equals(eventMessage.getFromPage())) {
                EventBus.getInstance().post(new OnReceiveRewardEvent());
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the keyboard is hidden, WebView history is walked first, and only
        // then does onBackPressed close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DeviceUiUtils.hideKeyboard(this);
            WebView webView = fragment.mWebView;
            if (webView != null && webView.canGoBack()) {
                fragment.mWebView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent before the fragment is told about it.
        setIntent(intent);
        if (fragment == null) {
            return;
        }
        fragment.onNewIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment == null) {
            return;
        }
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any large progress indicator still showing is dismissed each time the screen resumes.
        dismissLargeProgress();
    }

    public static void launch(Context context, String url) {
        launchWithMessage(context, url, new TraceEventMessage());
    }

    public static void launchWithMessage(Context context, String url, TraceEventMessage eventMessage) {
        Intent intent = new Intent();
        intent.setClass(context,
                H5Activity2.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_DATA", eventMessage);
        context.startActivity(intent);
    }

}
