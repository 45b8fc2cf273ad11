package com.sybevik.jianshu.ui.login.normal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks;
import com.sybevik.jianshu.ui.login.normal.presenter.LoginPresenter;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;

/**
 * Sign-up screen: the phone number goes on to the phone verification screen, which registers it;
 * the social icons sign in as on the login screen.
 */
public class RegisterFragment extends BaseLoginFragment {

    private View contentView;
    private EditText accountInput;
    private EditText passwordInput;
    private LoginPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_register, container, false);
        initViews();
        return contentView;
    }

    @Override
    protected View getRootView() {
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountInput = contentView.findViewById(R.id.et_account);
        passwordInput = contentView.findViewById(R.id.et_password);
        contentView.findViewById(R.id.btn_register).setOnClickListener(this);
        presenter = new LoginPresenter(this);
    }

    @Override
    public LoginCallbacks.PresenterView getPresenter() {
        return getLoginPresenter();
    }

    @Override
    public LoginPresenter getLoginPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_register) {
            String phone = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.input_phone_number_g));
                return;
            }
            InputPhoneActivity.startForRegister(getActivity(), phone, getString(R.string.register_g));
        }
    }

    /**
     * Fills in the account and password handed over from the login screen.
     */
    public void fillAccount(String phoneNumber, String password) {
        if (accountInput == null) {
            return;
        }
        accountInput.setText(phoneNumber);
        passwordInput.setText(password);
    }
}
