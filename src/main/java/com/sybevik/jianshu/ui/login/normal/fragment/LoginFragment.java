/*
 * Runs the password login screen. initViews binds the account and password fields, icons and links
 * from contentView, and registers this fragment as their text, focus, editor, click and
 * global-layout listener. It then creates the LoginPresenter and posts loadLastAccount. Text
 * changes keep the login button enabled only while both trimmed fields are non-empty, and taps on
 * the login button, the forgot-password link and option callbacks hand work to the presenter or to
 * other activities. A global layout listener hides the social and switch sections while the
 * visible window is more than 500 pixels shorter than the root view. Subclasses reuse contentView,
 * accountInput and passwordInput, and must inflate a layout with the same ids before initViews
 * runs.
 */
package com.sybevik.jianshu.ui.login.normal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.login.normal.FindBackPSActivity;
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks;
import com.sybevik.jianshu.ui.login.normal.contract.LoginContract;
import com.sybevik.jianshu.ui.login.normal.presenter.LoginPresenter;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.jshulib.Analytics;

import jianshu.foundation.router.Router;

import java.util.ArrayList;

public class LoginFragment extends BaseLoginFragment
    implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener, LoginContract.Listener {

    /**
     * Inflated root that every lookup searches; subclasses assign their own layout here before
     * calling initViews.
     */
    protected View contentView;
    /**
     * Host cached in onAttach and cleared in onDetach; the close handler checks it for null, and
     * the menu and main-page actions use it directly.
     */
    private Activity activity;
    protected EditText accountInput;
    protected EditText passwordInput;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView lastAccountView;
    private TextView othersView;
    private TextView registerView;
    private TextView mainPageView;
    private TextView loginErrorView;
    private ImageView deleteTelIcon;
    private ImageView deletePasswordIcon;
    private ImageView closeIcon;

    private LoginPresenter presenter;
    private LinearLayout switchLayout;
    private LinearLayout socialLayout;
    private ViewGroup socialTipLayout;
    private RelativeLayout rootLayout;
    /**
     * True means the next tap on the eye icon reveals the password; each tap flips it.
     */
    private boolean passwordVisible = true;

    @Override
    public LoginCallbacks.PresenterView getPresenter() {
        return getLoginPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class result is not returned; this fragment's own inflated layout replaces it.
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_login, container, false);
        initViews();
        return contentView;
    }

    @Override
    protected View getRootView() {
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the attach context is an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        if (rootLayout != null) {
            // Unregisters the listener added in initViews, so the observer stops calling
            // onGlobalLayout on this fragment's views once they are destroyed.
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountInput = contentView.findViewById(R.id.et_account);
        passwordInput = contentView.findViewById(R.id.et_password);
        loginButton = contentView.findViewById(R.id.btn_login);
        registerView = contentView.findViewById(R.id.btn_register);
        forgetPasswordView = contentView.findViewById(R.id.tv_forget_pass_bottom);
        lastAccountView = contentView.findViewById(R.id.tv_last_account);
        mainPageView = contentView.findViewById(R.id.tv_go_mainpage);
        loginErrorView = contentView.findViewById(R.id.tv_login_error);
        othersView = contentView.findViewById(R.id.tv_others);
        deleteTelIcon = contentView.findViewById(R.id.iv_delete_tel);
        deletePasswordIcon = contentView.findViewById(R.id.iv_delete_pass);
        closeIcon = contentView.findViewById(R.id.iv_close);
        socialTipLayout = contentView.findViewById(R.id.social_login_tip_llt);
        switchLayout = contentView.findViewById(R.id.ll_switch);
        socialLayout = contentView.findViewById(R.id.linear_social);
        rootLayout = contentView.findViewById(R.id.root_view);

        // Every layout pass, including those caused by the soft keyboard opening or closing, now
        // calls onGlobalLayout.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        passwordInput.setOnEditorActionListener(this);
        accountInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        mainPageView.setOnClickListener(this);
        loginErrorView.setOnClickListener(this);
        othersView.setOnClickListener(this);
        deletePasswordIcon.setOnClickListener(this);
        deleteTelIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Starts unclickable; afterTextChanged turns it on once both fields hold text.
        loginButton.setClickable(false);

        // Created after all views are bound; the presenter receives this fragment as its view and
        // listener.
        presenter = new LoginPresenter(this);
        loadLastAccount();
    }

    private void loadLastAccount() {
        // Posting defers the read and the focus changes to the field's message queue, so they run
        // after the current view setup finishes.
        accountInput.post(new Runnable() {
            @Override
            public void run() {
                String accountInfo = DraftUtil.getLastLoginChannel(AppContext.getContext());
                // No saved value: focus the account field and hide the last-login label.
                if (TextUtils.isEmpty(accountInfo)) {
                    accountInput.requestFocus();
                    lastAccountView.setVisibility(View.INVISIBLE);
                } else if (accountInfo.contains("@") || accountInfo.matches("^[0-9]*$")) {
                    accountInput.setText(accountInfo);
                    accountInput.setSelection(accountInput.getText().length());
                    passwordInput.requestFocus();
                    lastAccountView.setVisibility(View.INVISIBLE);
                } else {
                    lastAccountView.setText("上次登入方式:" + accountInfo);
                }
            }
        });
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public LoginPresenter getLoginPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; the ids below are handled afterwards here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_login) {
            presenter.login(getActivity());
        } else if (id == R.id.tv_forget_pass_bottom) {
            presenter.forgetPassword(getActivity());
        } else if (id == R.id.btn_register) {
            // Register is only reachable under LoginActivity; in any other host the tap is
            // ignored.
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).showRegisterFragment();
                Analytics.trackEvent(getActivity(), "click_signup");
            }
        } else if (id == R.id.iv_delete_tel) {
            accountInput.getText().clear();
        } else if (id == R.id.iv_delete_pass) {
            // While the flag is true, the text is switched to visible and the icon shows the hide
            // state; otherwise masking returns.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                deletePasswordIcon.setImageResource(R.drawable.icon_password_eyes_invisible);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                deletePasswordIcon.setImageResource(R.drawable.icon_password_eyes_visible);

            }
            passwordVisible = !passwordVisible;
            // Changing the input type can move the cursor, so it is placed back at the end of the
            // text.
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (id == R.id.tv_others) {
            // Reveals the social login row and removes the link that revealed it.
            socialLayout.setVisibility(View.VISIBLE);
            othersView.setVisibility(View.GONE);
        } else if (id == R.id.iv_close) {
            // Skipped after onDetach, when the cached activity is null.
            if (activity != null) {
                ShortcutHelper.hideSoftInput(activity);
                activity.onBackPressed();
            }
        } else if (id == R.id.tv_go_mainpage) {
            Analytics.trackEvent(activity, "look_around");
            Router.open(activity, "mainApps/launchMainActivity");
            getActivity().finish();
        } else if (id == R.id.tv_login_error) {
            showErrorMenu();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Go only hides the keyboard and consumes the action while the login button is
        // enabled; it never starts a login. Returning false lets the editor handle the action
        // normally.
        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && loginButton.isEnabled()) {
            ShortcutHelper.setSoftInputVisible(getActivity(), v, false);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both values are trimmed, so a password of only spaces counts as empty and keeps the
        // button off. Clickable, enabled and pressed states always change together.
        boolean isEnable = !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword());
        loginButton.setClickable(isEnable);
        loginButton.setEnabled(isEnable);
        loginButton.setPressed(isEnable);
    }

    @Override
    public String getAccount() {
        // Leading and trailing spaces never reach the presenter, because both getters trim.
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public void onOptionSelected(int type) {
        // 0 opens password recovery, 1 opens phone-code login with the current account prefilled;
        // other values are ignored.
        switch (type) {
            case 0:
                FindBackPSActivity.start((Context) getActivity(), true);
                break;
            case 1:
                InputPhoneActivity.startForLoginWithGeetest(getActivity(), getAccount(), getString(R.string.phone_code_login), true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The focus flag is not checked, so a field's icon is shown both when that field gains and
        // when it loses focus; the final state depends on which callback runs last.
        int id = view.getId();
        if (id == R.id.et_account) {
            deleteTelIcon.setVisibility(View.VISIBLE);
            deletePasswordIcon.setVisibility(View.INVISIBLE);
        } else if (id == R.id.et_password) {
            deleteTelIcon.setVisibility(View.INVISIBLE);
            deletePasswordIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoginSuccess(Activity context, UserRB userRB, int method) {
        super.onLoginSuccess(context, userRB, method);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        View rootView = rootLayout.getRootView();
        // Height hidden from the window. For example, a root of 1920 and a visible frame from 0 to
        // 1100 give 820, which is above 500, so the sections are hidden; a difference of 500 or
        // less shows them.
        int heightDiff = rootView.getHeight() - (r.bottom - r.top);
        if (heightDiff > 500) { // more than 500 pixels hidden: the soft keyboard is probably showing
            socialTipLayout.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            socialLayout.setVisibility(View.GONE);

        } else {
            // Runs on each layout pass without a large hidden area, so these sections are re-shown
            // regardless of earlier visibility changes.
            socialTipLayout.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.VISIBLE);
            socialLayout.setVisibility(View.VISIBLE);
        }
        View focusedView = rootLayout.findFocus();
        // Re-requesting focus on the focused EditText keeps it focused after the visibility
        // changes above.
        if (focusedView != null && focusedView instanceof EditText) {
            focusedView.requestFocus();
        }
        int[] location = new int[2];
        View buttonRegister = contentView.findViewById(R.id.btn_register);
        buttonRegister.getLocationOnScreen(location);
    }

    /**
     * Maps each error-menu id built in showErrorMenu to an action, and dismisses the dialog after
     * any item, known or not.
     */
    private ContextMenu2.MenuItemListener menuListener = new ContextMenu2.MenuItemListener() {

        @Override
        public void onMenuItemClick(ContextMenu2.MenuItem2 menuItem, Dialog dialog) {
            if (menuItem.id == R.id.menu_oversea_login) {
                // Opens a fixed help page through the router's URL-matching route, using the
                // cached activity.
                Router.open(activity, "mainApps/launch_activity_by_match_url", "http://www.reader.example/p/9058d0b8711d");
            } else if (menuItem.id == R.id.menu_google_login) {
                Router.open(activity, "mainApps/launch_activity_by_match_url", "http://www.reader.example/p/498a9fa7da08");
            } else if (menuItem.id == R.id.menu_forget_password) {
                // The same presenter call as the bottom forgot-password link.
                presenter.forgetPassword(getActivity());
            }
            dialog.dismiss();
        }
    };

    private void showErrorMenu() {
        // Uses the cached activity, so the fragment must be attached when the error link is
        // tapped.
        ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity, menuListener);
        ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();
        ContextMenu2.MenuItem2 item = new ContextMenu2.MenuItem2();
        item.id = R.id.menu_oversea_login;
        item.title = getString(R.string.login_error_by_oversea_tel);
        dataList.add(item);

        item = new ContextMenu2.MenuItem2();
        item.id = R.id.menu_google_login;
        item.title = getString(R.string.login_error_by_google);
        dataList.add(item);

        item = new ContextMenu2.MenuItem2();
        item.id = R.id.menu_forget_password;
        item.title = getString(R.string.forget_password);
        dataList.add(item);

        // Items appear in the order added: overseas phone, Google, forgot password.
        dialog.addItems(dataList);
        dialog.show();
    }
}
