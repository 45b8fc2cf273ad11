/*
 * Shows the placeholder for a user who is not logged in, inflated from a shared guide layout whose
 * login and register entries both lead to LoginActivity. The host Activity is captured in onAttach
 * and the views are bound in onViewCreated. The theme hook and the click handler both rely on that
 * binding having happened first.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.obrovan.haruki.R;

/**
 * 我 页面未登录状态
 */

public class UnloginFragment extends BaseJianShuFragment implements View.OnClickListener {

    private Activity activity;
    private View forwardLoginView;
    private View forwardRegisterView;
    private LinearLayout rootView;

    public UnloginFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is always hosted by an Activity; the stored Activity is
        // what onClick hands to LoginActivity.startLogin.
        activity = (Activity) context;
    }

    public static UnloginFragment newInstance() {
        return new UnloginFragment();
    }


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_guidelogin_common, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.common_rootview);
        forwardLoginView = view.findViewById(R.id.common_forward_login);
        // The fragment itself is the listener for both entries, and onClick tells them apart by
        // view id.
        forwardLoginView.setOnClickListener(this);
        forwardRegisterView = view.findViewById(R.id.common_forward_register);
        forwardRegisterView.setOnClickListener(this);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue value) {
        super.onSwitchTheme(theme, value);
        // The attribute is resolved against the current theme into value, and its resourceId
        // becomes the root background; rootView is null until bindViews has run, so this must not
        // run before onViewCreated.
        getContext().getTheme().resolveAttribute(R.attr.common_bg_white_black, value, true);
        rootView.setBackgroundResource(value.resourceId);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.common_forward_login:
                // The second argument picks the entry mode: 1 comes from the login entry and 2
                // from the register entry.
                LoginActivity.startLogin(activity, 1);

                break;
            case R.id.common_forward_register:
                LoginActivity.startLogin(activity, 2);

                break;
            default:
                break;
        }
    }
}
