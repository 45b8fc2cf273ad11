/*
 * Shows the wallet in a RecyclerView whose WalletInfoAdapter is filled by a WalletPresenter.
 * onCreate sets up the views. initData then shows a progress dialog and asks the presenter for the
 * wallet info and the wallet setting. The activity, as DataLoadCallback, receives the info and
 * hides the dialog on completion, and setWalletSetting passes the setting on to the adapter. When
 * a payment screen returns under request code 14, its pay_result decides between reloading the
 * info and showing a toast.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.ui.user.userinfo.adapter.WalletInfoAdapter;
import com.sybevik.jianshu.ui.user.userinfo.presenters.WalletPresenter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public class UserWalletActivity extends BaseJianShuActivity implements View.OnClickListener,DataLoadCallback<WalletInfoRb> {
    private TextView titleView;
    private RecyclerView contentView;
    private WalletPresenter presenter;
    private WalletInfoAdapter adapter;
    private CancelableProgressDialog progressDialog;

    /**
     * Opens the wallet with no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,UserWalletActivity.class);
        context.startActivity(intent);
    }


    /**
     * The presenter gets this activity as its callback target; the dialog is shown before the
     * loads start so onGetDataCompleted can dismiss it.
     */
    private void initData() {
        if(presenter ==null){
            presenter = new WalletPresenter(this);
        }
        showProgress();
        reloadData();
        if(presenter!=null)
            presenter.loadWalletSetting();
    }

    private void setupRecyclerView(){
        // Rows stack vertically; the adapter is created once and kept across calls.
        contentView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        if(adapter ==null){
            adapter = new WalletInfoAdapter(this);
        }
        contentView.setAdapter(adapter);
    }


    /**
     * Reloads only the wallet info, not the setting; used at start and after a successful charge.
     */
    private void reloadData(){
        if(presenter!=null)
            presenter.loadWalletInfo();
    }

    public void hideProgress(){
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    protected void initView() {
        // The navigation button routes to onClick, which treats it as back.
        findViewById(R.id.titlebar_navigation).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titlebar_navigation_title);
        contentView = (RecyclerView) findViewById(com.obrovan.haruki.R.id.user_wallet_content);
        titleView.setText("我的钱包");
        setupRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 14 && resultCode == RESULT_OK) {
            // pay_result is matched against success, fail, invalid and cancel; any other value
            // shows nothing.
            String result = data.getExtras().getString("pay_result");
            if(result.equals("success")){
                reloadData();
                SafeToast.showResId(this,com.obrovan.haruki.R.string.charge_success);
            } else if(result.equals("fail")){
                SafeToast.showShort(this,"充值失败");
                // Failures also log the error_msg and extra_msg extras.
                LogUtil.logVerboseFor(this, "result " + result + ", errorMsg " + data.getExtras().getString("error_msg") + ", extraMsg "+ data.getExtras().getString("extra_msg"));
            } else if(result.equals("invalid")){
                SafeToast.showShort(this,"未找到相应的支付渠道");
            } else if(result.equals("cancel")){
                SafeToast.showResId(this,com.obrovan.haruki.R.string.canceled_pay);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(view.getId() == R.id.titlebar_navigation){
            onBackPressed();
        }
        // Every click is reported to tracking, not only the back button.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_user_wallet);
        initView();
        initData();
    }

    @Override
    public void onGetDataCompleted() {
        hideProgress();
    }

    @Override
    public void onGetDataFailed() {

    }

    public void showProgress(){
        // Each call makes a new dialog, and hideProgress dismisses the one held in this field.
        progressDialog = new CancelableProgressDialog(this);
        progressDialog.show();
    }

    @Override
    public void onGetDataSuccessed(WalletInfoRb item, boolean isFromCache) {
        // Cached and fresh info are handed to the adapter alike.
        if(adapter!=null)
            adapter.setWalletInfo(item);
        // The attention-dialog flag defaults to true and is cleared on the first successful load,
        // so later loads find it false.
        if(AppPreferences.getBoolean2("is_first_show_wallet_attention_dialog",true))
            AppPreferences.setBoolean("is_first_show_wallet_attention_dialog",false);
    }

    public void setWalletSetting(WalletSetting walletSetting){
        // Relies on the adapter that initView creates before initData starts loading.
        adapter.setWalletSetting(walletSetting);
    }
}
