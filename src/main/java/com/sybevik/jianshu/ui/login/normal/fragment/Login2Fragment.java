/*
 * Shows a returning-user login screen built on LoginFragment. It inflates its own layout, lets the
 * base class wire the shared account and password views, then rewires the shared login button
 * according to the last saved login channel. When DraftUtil.isChannelInvalid reports true for that
 * channel, the password area is hidden and the button becomes a colored one-tap login that clicks
 * the matching social icon. Otherwise the channel text goes into the account field and the button
 * falls back to the base password login. The last user's nickname and avatar are shown in both
 * cases, and the change-account link asks LoginActivity to show the plain login fragment.
 */
package com.sybevik.jianshu.ui.login.normal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.ui.login.LoginActivity;

public class Login2Fragment extends LoginFragment implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nicknameView;
    private View loginContainer;
    private Button loginButton2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain every id that LoginFragment.initViews looks up, plus the
        // avatar, nickname, container and social ids used here, because both initViews methods
        // search this same contentView.
        contentView = inflater.inflate(R.layout.fragment_login_2, container, false);
        initViews();
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        avatarView = contentView.findViewById(R.id.iv_avatar);
        nicknameView = contentView.findViewById(R.id.tv_nickname);
        loginContainer = contentView.findViewById(R.id.login_container);
        contentView.findViewById(R.id.tv_change_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is LoginActivity; any other host throws
                // ClassCastException on this tap.
                LoginActivity activity = (LoginActivity) getActivity();
                activity.showLoginFragment();
            }
        });
        // The social icons inside this container are hidden but still looked up by id later, so
        // the one-tap button can call their performClick.
        contentView.findViewById(R.id.social_container).setVisibility(View.GONE);
        // btn_login is the same view LoginFragment already bound as loginButton, so the listeners
        // set below replace the base listener. Setting a listener also makes the button clickable
        // again, overriding the base setClickable(false).
        loginButton2 = contentView.findViewById(R.id.btn_login);
        // Runs synchronously, before the Runnable that LoginFragment.loadLastAccount posted to the
        // account field, so that Runnable can still change the account field and last-account
        // label afterwards.
        showLastAccount();
    }

    private void showLastAccount() {
        String loginChannel = DraftUtil.getLastLoginChannel(getContext());
        if (DraftUtil.isChannelInvalid(loginChannel)) {
            hideLoginViews();
            // The channel name is formatted into the auth_login string, e.g. "QQ" gives that
            // string with "QQ" inserted.
            loginButton2.setText(getString(R.string.auth_login, loginChannel));
            setChannelButtonColor(loginChannel, loginButton2);
            loginButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each known channel forwards the tap to its social icon through performClick;
                    // any other channel value does nothing.
                    if ("微信".equals(loginChannel)) {
                        contentView.findViewById(R.id.iv_wechat).performClick();
                    } else if ("微博".equals(loginChannel)) {
                        contentView.findViewById(R.id.iv_weibo).performClick();
                    } else if ("QQ".equals(loginChannel)) {
                        contentView.findViewById(R.id.iv_qq).performClick();
                    } else if ("豆瓣".equals(loginChannel)) {
                        contentView.findViewById(R.id.iv_douban).performClick();
                    } else if ("G+".equals(loginChannel)) {
                    }
                }
            });
        } else {
            showLoginViews();
            // Setting the account text fires afterTextChanged, and with the password still empty
            // the button stays disabled, so the click below only reaches the base login once both
            // fields have text.
            accountInput.setText(loginChannel);
            loginButton2.setText("登录");
            loginButton2.setBackgroundResource(R.drawable.selector_login_btn);
            loginButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to LoginFragment.onClick, which sees the btn_login id and calls
                    // presenter.login.
                    Login2Fragment.this.onClick(v);
                }
            });
        }
        String lastLoginUserName = DraftUtil.getLastLoginUserName(getContext());
        String lastLoginUserAvatar = DraftUtil.getLastLoginUserAvatar(getContext());
        nicknameView.setText(lastLoginUserName);
        // Skips the avatar load when the fragment has no activity or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ImageLoader.load(getActivity(), avatarView, lastLoginUserAvatar);
        }
    }

    private void setChannelButtonColor(String loginChannel, Button loginBtn) {
        // An empty channel leaves the background unchanged, and channels with no matching case
        // fall to default and keep it too.
        if (TextUtils.isEmpty(loginChannel)) {
            return;
        }

        switch (loginChannel) {
            case "微信":
                loginBtn.setBackgroundColor(getResources().getColor(R.color.color_00BB29));
                break;
            case "微博":
                loginBtn.setBackgroundColor(getResources().getColor(R.color.color_E05244));
                break;
            case "QQ":
                loginBtn.setBackgroundColor(getResources().getColor(R.color.color_498AD5));
                break;
            case "豆瓣":
                loginBtn.setBackgroundColor(getResources().getColor(R.color.color_3CBB50));
                break;
            default:
                break;
        }
    }

    /**
     * Hides the password area, spacer and bottom forgot-password link together; showLoginViews is
     * its exact reverse.
     */
    private void hideLoginViews() {
        loginContainer.setVisibility(View.GONE);
        contentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_forget_pass_bottom).setVisibility(View.GONE);
    }

    private void showLoginViews() {
        loginContainer.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tv_forget_pass_bottom).setVisibility(View.VISIBLE);
    }

}
