/*
 * Shows the account-deletion screen and decides from server data whether deletion is allowed. On
 * creation it looks up the views, wires the close controls, then requests the logout info. The
 * left button is styled as enabled only when the note count is zero and the combined balance is
 * zero. Clicking the enabled button deletes all recycled notes, and only a successful reply goes
 * on to clear the login and auth data. The right button and the toolbar's navigation icon both
 * just finish the screen.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;
import com.sybevik.jianshu.core.http.models.LogoutInfo;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.obrovan.haruki.R;
import com.obrovan.wireless.login.LoginManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LogoutActivity extends BaseJianShuActivity {

    private TextView articleStatusView;
    private TextView balanceView;
    private TextView leftButton;
    private TextView rightButton;
    private TextView contentView;
    private Toolbar toolbar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setTitlebarTitle(R.string.title_followed_serial);
        // findViews must run before bindCloseButton and initData, because both use the view fields
        // it fills; calling them first would dereference null fields.
        findViews();
        bindCloseButton();
        initData();
    }


    private void initData() {
        // The reply passes through wrapResponse and bindUntilDestroy before reaching the observer
        // below, so onSuccess receives the unwrapped LogoutInfo.
        HttpClientManager.getApiService().getLogoutInfo().compose(HttpClientManager.wrapResponse())
                .compose(this.<BaseResponseModel<LogoutInfo>>bindUntilDestroy())
                .subscribe(new BaseResponseObserver<LogoutInfo>() {
                    @Override
                    public void onSuccess(LogoutInfo data) {
                        // A null payload leaves the buttons and texts as the layout defined them,
                        // with no click listener on the left button.
                        if (data != null) {
                            // Deletion is blocked if any notes remain or the two balances add up
                            // to more than zero. For example, notes_count 0, undone_balance 0 and
                            // wallet_balance 150 gives 150 > 0, so the button stays greyed. It
                            // stays clickable, but a click only shows the toast explaining the
                            // rule.
                            if (data.notes_count > 0 || (data.undone_balance + data.wallet_balance) > 0) {
                                leftButton.setBackgroundResource(R.drawable.logout_button_left_off);
                                leftButton.setTextColor(Color.parseColor("#999999"));
                                leftButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        Toast.makeText(LogoutActivity.this, "只有文章状态为已清空，余额为0时 才可删除账号", Toast.LENGTH_SHORT).show();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            } else {
                                leftButton.setBackgroundResource(R.drawable.logout_button_left_on);
                                leftButton.setTextColor(Color.parseColor("#EA6F5A"));
                                leftButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        // Recycled notes are deleted first; only onSuccess shows
                                        // the success toast and clears local login data. onFailure
                                        // just defers to the base callback, so the user stays
                                        // logged in.
                                        ApiManager.deleteAllRecycledNotes(new DefaultHttpCallback<ResponseBean>() {
                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onFailure(int code, String errorMessage) {
                                                super.onFailure(code, errorMessage);
                                            }

                                            @Override
                                            public void onSuccess(ResponseBean result) {
                                                Toast.makeText(LogoutActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                                                requestDelete();
                                            }
                                        });
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            }


                            // The extra content text is shown only while notes remain.
                            if (data.notes_count > 0) {
                                articleStatusView.setText("当前文章状态：共" + data.notes_count + "篇未清空（含回收站）");
                                contentView.setVisibility(View.VISIBLE);
                            } else {
                                contentView.setVisibility(View.GONE);
                                articleStatusView.setText("当前文章状态：已清空");
                            }
                            // The balance is kept as an integer and divided by 100 for display, so
                            // 150 is passed to the format string as 1.5.
                            int balance = data.undone_balance + data.wallet_balance;
                            int value = balance;
                            String balanceStr = String.format(getString(R.string.jianshu_balance_wallet), value * 1.0 / 100);
                            // A positive balance adds the note sending the user to the PC site to
                            // handle it.
                            if (value > 0) {
                                balanceView.setText("当前余额：" + balanceStr + " (请到pc端处理余额)");
                            } else {
                                balanceView.setText("当前余额：" + balanceStr);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handling runs first, then the user sees a network-error toast.
                        // The buttons keep their layout defaults.
                        super.onError(e);
                        Toast.makeText(LogoutActivity.this, "网络不通，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void bindCloseButton() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void findViews() {
        articleStatusView = (TextView) findViewById(R.id.logout_article);
        balanceView = (TextView) findViewById(R.id.logout_balance);
        leftButton = (TextView) findViewById(R.id.logout_btn_left);
        rightButton = (TextView) findViewById(R.id.logout_btn_right);
        contentView = (TextView) findViewById(R.id.log_out_content);
        toolbar = (Toolbar) findViewById(R.id.logout_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LogoutActivity.class));
    }


    /**
     * 请求注销
     */
    private void requestDelete() {
        // Clears the login data, then the auth data, both through the shared LoginManager
        // instance.
        LoginManager.Companion.instance().cleanLoginData(this);
        LoginManager.Companion.instance().clearAuthData(this);
    }
}
