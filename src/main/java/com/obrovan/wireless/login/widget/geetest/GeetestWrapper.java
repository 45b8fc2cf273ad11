/*
 * Runs a captcha check through GT3GeetestUtils and hands the outcome to a WrapperCallback.
 * startVerification builds a fresh GT3ConfigBean with a GT3Listener and starts the custom flow.
 * When the user presses the verify button, the listener calls requestChallenge, which fetches
 * challenge data from ApiManager, stores it on the shared config and calls getGeetest. A dialog
 * result is parsed, converted to GeetestReqModel and passed to the callback, while a failure shows
 * a toast and a dialog that restarts the whole flow. Only startVerification sets config, so it has
 * to run before requestChallenge.
 */
package com.obrovan.wireless.login.widget.geetest;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.GeeTestRespModel;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;
import com.sybevik.jianshu.core.http.models.GeetestResultModel;
import com.sybevik.jianshu.jslogin.R;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeetestWrapper {
    /**
     * Built once in the constructor and reused by every restart; only config is replaced between
     * runs.
     */
    private GT3GeetestUtils geetestUtils;
    /**
     * Replaced on each startVerification call and read later by requestChallenge's success
     * callback, so it is null until the first start.
     */
    private GT3ConfigBean config;
    /**
     * Optional; while it is null, parsed results and start notices are dropped.
     */
    private WrapperCallback listener;
    private Context context;

    public GeetestWrapper(Context context) {
        this.context = context;
        geetestUtils = new GT3GeetestUtils(context);
    }

    public static GeetestWrapper create(Context context) {
        return new GeetestWrapper(context);
    }

    /**
     * Returns early when the host Activity is already destroyed, since a dialog cannot be shown on
     * it.
     */
    private void showRetryDialog() {
        Activity activity = ActivityUtils.findActivity(context);
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        int[] menuTitles = new int[]{R.string.reload_verify_number};
        // The menu has one entry, so any click, whatever its position, restarts verification with
        // a brand-new config.
        ListMenuDialog dialog = new ListMenuDialog(context, menuTitles, new ListMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startVerification();
            }
        });
        dialog.show();
    }

    public void startVerification() {

        // A new config on each call drops any challenge JSON stored by an earlier run.
        config = new GT3ConfigBean();

        // 设置验证模式
        config.setPattern(1);

        // 点击空白是否隐藏验证框
        config.setCanceledOnTouchOutside(false);

        // 设置语言
        config.setLang(null);

        // 设置加载webview超时时间，单位毫秒
        config.setTimeout(10000);

        // 设置webview请求超时，单位毫秒
        config.setWebviewTimeout(10000);

        // 设置回调监听
        config.setListener(new GT3Listener() {

            /**
             * 验证码加载完毕
             */
            @Override
            public void onDialogReady(String duration) {
            }

            /**
             * 验证结果
             * @param result 验证结果
             */
            @Override
            public void onDialogResult(String result) {
                LogUtil.logInfo("GeetestWrapper","b: success s:" + result);
                // The dialog is dismissed before parsing, so it closes even when the result is
                // empty or unreadable.
                if (geetestUtils != null) {
                    geetestUtils.dismissGeetestDialog();
                }
                if (!TextUtils.isEmpty(result)) {
                    GeetestResultModel model = GsonUtil.fromJson5(result, GeetestResultModel.class);
                    // A result that does not parse ends here without notifying the listener, so
                    // the caller sees neither success nor failure.
                    if (model == null) {
                        return;
                    }

                    if (listener != null) {
                        GeetestReqModel geetestReqModel = GeetestReqModel.toGeetestReqModel(model);
                        listener.onGeetestWrapperResult(geetestReqModel);
                    }
                }
            }

            @Override
            public void onReceiveCaptchaCode(int code) {
            }

            /**
             * 验证失败：提示并弹出重新加载的选项
             */
            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                LogUtil.logInfo("GeetestWrapper", errorBean.toString());
                SafeToast.showShort(context, context.getString(R.string.load_verify_number_fail));

                showRetryDialog();
            }

            /**
             * 统计信息
             * @param result
             */
            @Override
            public void onStatistics(String result) {
            }

            /**
             * 验证码被关闭
             */
            @Override
            public void onClosed(int num) {
            }

            /**
             * 验证成功回调
             * @param result 验证结果
             */
            @Override
            public void onSuccess(String result) {
            }

            /**
             * 点击验证按钮后请求验证参数
             */
            @Override
            public void onButtonClick() {
                requestChallenge();
            }
        });

        geetestUtils.init(config);
        geetestUtils.startCustomFlow();
    }

    /**
     * Fetches the challenge from the server. On success it feeds the SDK through
     * config.setApi1Json and getGeetest, and the onCompleted hook tells the listener that
     * verification is starting.
     */
    public void requestChallenge() {
        ApiManager.getInstance().getGeeTestCaptcha(new DefaultHttpCallback<GeeTestRespModel>() {
            @Override
            public void onSuccess(GeeTestRespModel model) {
                // A null response leaves res_json null, and that null is still passed to
                // setApi1Json below.
                JSONObject res_json = model == null ? null : new JSONObject();

                try {
                    if (res_json != null) {
                        // Example: a response with challenge "c" and gt "g" becomes {success:1,
                        // challenge:"c", gt:"g", new_captcha:true}.
                        res_json.put("success", 1);
                        res_json.put("challenge", model.getChallenge());
                        res_json.put("gt", model.getGt());
                        res_json.put("new_captcha", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                config.setApi1Json(res_json);
                geetestUtils.getGeetest();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) {
                    listener.onStartGeetest();
                }
            }
        });
    }

    /**
     * The listener is read each time a callback fires, so it can be set at any point before a
     * result arrives.
     */
    public void setListener(WrapperCallback listener) {
        this.listener = listener;
    }

    public interface WrapperCallback {
        void onGeetestWrapperResult(GeetestReqModel geetestReqModel);

        void onStartGeetest();
    }
}
