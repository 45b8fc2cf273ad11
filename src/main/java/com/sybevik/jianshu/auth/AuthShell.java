/*
 * Runs a Google sign-in flow inside a bare activity and hands the outcome to the callback of a
 * GoogleAuthHelper. launch stores the helper in a static field and starts the activity. The first
 * onStart then starts the sign-in intent, and onActivityResult turns the result into a completion
 * or cancel callback before finishing. launch must run before the activity starts, because every
 * later step reads the static helper.
 */
package com.sybevik.jianshu.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.StringUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动Google登录, 并把登录结果回传给授权回调.
 */
public class AuthShell extends FragmentActivity {

    /**
     * Request code that ties the sign-in intent to its result in onActivityResult.
     */
    private static final int RC_GET_AUTH_CODE = 9003;

    /**
     * Shared by every instance and set only by launch. It stays null if the activity is started
     * any other way, and then every callback path would throw.
     */
    private static GoogleAuthHelper authorizer;

    /**
     * onStart runs again when the sign-in screen returns, so this flag keeps sign-in from being
     * started a second time.
     */
    private boolean shouldAuthorize = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shouldAuthorize) {
            startSignIn();
            shouldAuthorize = false;
        }
    }


    private void startSignIn() {
        Intent intent = Auth.k.a(authorizer.getGoogleApiClient());
        startActivityForResult(intent, RC_GET_AUTH_CODE);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context such as the application start this
     * activity.
     */
    public static void launch(Context from, GoogleAuthHelper authorize) {
        authorizer = authorize;
        Intent intent = new Intent(from, AuthShell.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the callback is then told the user backed out,
        // with code 0.
        super.onBackPressed();
        //取消登陆
        authorizer.getCallback().onCancel(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(this, "onActivityResult : " + requestCode + "/" + resultCode + "  " + data);
        if (requestCode == RC_GET_AUTH_CODE) {
            // Any result code other than OK or CANCELED sends no callback at all, but the activity
            // still finishes.
            switch (resultCode) {
                case RESULT_OK:
                    handleSignInResult(data);
                    break;

                case RESULT_CANCELED:
                    //取消登陆
                    authorizer.getCallback().onCancel(0);
                    break;

                default:
                    break;

            }
            // Finishes after every result for this request, so the shell never stays on screen.
            finish();
        }
    }

    /**
     * result.c() decides two things: whether the profile map is built, and the success flag given
     * to onComplete. When it is false the callback gets a null map, not an empty one.
     */
    private void handleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.k.a(data);
        LogUtil.d(this, "onActivityResult:GET_AUTH_CODE:success:" + result.b().e());
        Map<String, Object> userProfile = null;

        if (result.c()) {
            userProfile = new HashMap<>();
            GoogleSignInAccount account = result.a();

            String authCode = account.h();
            String gName = account.d();
            String gEmail = account.c();
            String gId = account.a();
            String idToken = account.b();
            Uri photoUrl = account.g();

            StringBuilder accountInfo = new StringBuilder();
            accountInfo.append("getId:").append(gId).append("\n");
            accountInfo.append("getDisplayName:").append(gName).append("\n");
            accountInfo.append("getEmail:").append(gEmail).append("\n");
            accountInfo.append("getPhotoUrl:").append(photoUrl).append("\n");
            Log.d("ACCOUNT INFO", accountInfo.toString());


            // Each field is stored only when it is non-empty, so a missing key means the account
            // gave no value for it.
            if (!StringUtils.isEmpty(authCode)) {
                userProfile.put("access_token", authCode);
            }

            if (!StringUtils.isEmpty(gName)) {
                userProfile.put("name", gName);
            }

            if (!StringUtils.isEmpty(gId)) {
                userProfile.put("uid", gId);
            }

            if (!StringUtils.isEmpty(gEmail)) {
                userProfile.put("email", gEmail);
            }

            if (photoUrl != null) {
                userProfile.put("avatar", photoUrl.toString());
            }

            if (!StringUtils.isEmpty(idToken)) {
                userProfile.put("id_token", idToken);
            }
        }


        authorizer.getCallback().onComplete(0,
                result.c(),
                userProfile
        );
    }


}
