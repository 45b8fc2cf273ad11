/*
 * Runs a Google sign-in on behalf of a GoogleAuthorizer that is handed over through a static
 * field. start() stores the authorizer and launches this activity in a new task. onStart fires the
 * sign-in intent once, and onActivityResult turns the result into a callback on the authorizer
 * before finishing. The pendingAuthorize flag is kept across instance-state saves, so a recreated
 * activity does not launch the sign-in screen a second time. A success passes a map of account
 * fields to onComplete, while cancellation and the back key report onCancel(0).
 */
package com.sybevik.jianshu.ui.login.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.Logger;

public class AuthShellActivity extends FragmentActivity {

    /**
     * Shared by all instances and set only by start(). If the activity is created while it is
     * still null, onCreate finishes at once.
     */
    private static GoogleAuthorizer authorizer;

    /**
     * Stays true until the sign-in intent has been launched. It is restored in onCreate so that an
     * activity recreated while waiting for the result does not launch it again.
     */
    private boolean pendingAuthorize = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (authorizer == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            pendingAuthorize = savedInstanceState.getBoolean("pendingAuthorize", pendingAuthorize);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pendingAuthorize", pendingAuthorize);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again when the sign-in screen returns, and the flag keeps that second call
        // from restarting sign-in.
        if (pendingAuthorize) {
            startGoogleSignIn();
            pendingAuthorize = false;
        }
    }

    /**
     * onActivityResult checks this request code and ignores the results of any other request.
     */
    static final int RC_AUTH_SIGN_IN = 9003;

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(authorizer.getApiClient());
        startActivityForResult(signInIntent, RC_AUTH_SIGN_IN);
    }

    public static void start(Context ctx, GoogleAuthorizer authorizer) {
        AuthShellActivity.authorizer = authorizer;

        Intent i = new Intent(ctx, AuthShellActivity.class);
        // NEW_TASK is needed because ctx may be a non-activity Context, such as the application
        // context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        authorizer.getCallback().onCancel(0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(this, "onActivityResult : " + requestCode + "/" + resultCode + "  " + data);
        if (requestCode != RC_AUTH_SIGN_IN) {
            return; // 非本车道的请求
        }

        // Only OK and CANCELED reach the authorizer's callback. Any other result code finishes the
        // activity without reporting.
        switch (resultCode) {
            case RESULT_OK:
                handleSignInResult(data);
                break;
            case RESULT_CANCELED:
                authorizer.getCallback().onCancel(0);
                break;
            default:
                break;
        }

        finish();
    }

    private void handleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Logger.log(this, "onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());

        // Stays null when sign-in fails, so the callback receives onComplete(0, false, null).
        Map<String, Object> rst = null;
        if (result.isSuccess()) {
            rst = new HashMap<>();
            GoogleSignInAccount acct = result.getSignInAccount();
            String authCode = acct.getServerAuthCode();
            String displayName = acct.getDisplayName();
            String email = acct.getEmail();
            String user_id = acct.getId();
            String id_token = acct.getIdToken();
            Uri url = acct.getPhotoUrl();// 用户头像

            StringBuilder sb = new StringBuilder();
            sb.append("getId:").append(user_id).append("\n");
            sb.append("getDisplayName:").append(displayName).append("\n");
            sb.append("getEmail:").append(email).append("\n");
            sb.append("getPhotoUrl:").append(url).append("\n");
            Log.d("ACCOUNT INFO", sb.toString());

            // The server auth code is sent under the "access_token" key. Each field is put into
            // the map only when it is non-empty, so a receiver must treat every key as optional.
            if (!TextUtils.isEmpty(authCode)) { // 注意. 此字段不一定有！！！！
                 rst.put("access_token", authCode);
            }

            if (!TextUtils.isEmpty(displayName)) {
                rst.put("name", displayName);
            }

            if (!TextUtils.isEmpty(user_id)) {
                rst.put("uid", user_id);
            }

            if (!TextUtils.isEmpty(email)) {
                rst.put("email", email);
            }

            if (url != null) { // 注意. 可能 头像 不存在！！！！
                rst.put("avatar", url.toString());
            }

            if (!TextUtils.isEmpty(id_token)) {
                rst.put("id_token", id_token);
            }
        }

        authorizer.getCallback().onComplete(0, result.isSuccess(), rst);// 通过回调，返回 用于 绑定/注册的信息
    }
}
