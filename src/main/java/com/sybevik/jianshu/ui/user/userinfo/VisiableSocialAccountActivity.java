/*
 * Lists the current user's Weibo, Douban and Google+ accounts from the session user's accesses,
 * each with a switch that makes it public or private. onCreate loads the user from
 * UserSessionManager and then calls initView, which inflates one row per matching Snses and stores
 * that Snses as the switch's tag. Toggling a switch sends updateSnsVisible. On success,
 * applyVisibleChange rewrites is_public in userRB.accesses, adds or removes the entry in
 * public_snses, posts a change event and refreshes the session user. On failure, the switch is
 * flipped back.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Accesses;
import com.sybevik.jianshu.core.http.models.Snses;
import com.sybevik.jianshu.core.http.models.UpdateSnsVisibleResponse;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.StringEvent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.LogUtil;

public class VisiableSocialAccountActivity extends BaseJianShuActivity {
    private static final String TAG = VisiableSocialAccountActivity.class.getSimpleName();
    private LinearLayout rootLinear;
    private LinearLayout emptyLayout;
    /**
     * Current session user, read once in onCreate before initView; applyVisibleChange mutates this
     * same object and hands it back to UserSessionManager.
     */
    private UserRB userRB;

    /**
     * Shared by every row's switch; the Snses to update comes from the switch's tag, so a switch
     * without a Snses tag only gets click tracking.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (LogUtil.isEnabled()) LogUtil.logInfo(TAG, "onCheckedChange boolean isChecked " + isChecked);
            Object tag = buttonView.getTag();

            if (tag instanceof Snses) {
                if (LogUtil.isEnabled()) LogUtil.logInfo(TAG, "Object is instance of UserRB.Snses");
                Snses snses = (Snses) tag;
                // buttonView.isChecked() is the state after the toggle, sent as the requested
                // visibility.
                requestVisibleChange(snses, buttonView.isChecked(), ((SwitchCompatButton) buttonView));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Maps an sns name to its display label by position in UserRB.snsNames, indices 0 to 4; any
     * other name gives an empty string. snsLabel must not be null since equals is called on it.
     */
    public static String getSnsDisplayName(String snsLabel) {
        String str = "";
        if (snsLabel.equals(UserRB.snsNames[0])) {
            str = "新浪微博";
        } else if (snsLabel.equals(UserRB.snsNames[1])) {
            str = "QQ";
        } else if (snsLabel.equals(UserRB.snsNames[2])) {
            str = "豆瓣";
        } else if (snsLabel.equals(UserRB.snsNames[3])) {
            str = "google+";
        } else if (snsLabel.equals(UserRB.snsNames[4])) {
            str = "微信";
        }
        return str;
    }

    @Override
    protected void initView() {
        super.initView();
        rootLinear = (LinearLayout) findViewById(R.id.root_linear);
        emptyLayout = (LinearLayout) findViewById(com.sybevik.jianshu.R.id.rootView);
        emptyLayout.setVisibility(View.GONE);
        TextView nullTextView = (TextView) findViewById(com.sybevik.jianshu.R.id.tv_reminder);
        TextView nullButton = (TextView) findViewById(com.sybevik.jianshu.R.id.btn_editor);
        // Stays false unless at least one row is added, and that decides whether the empty state
        // below is shown.
        boolean hasValue = false;
        if (userRB != null && userRB.accesses != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (Accesses accesses : userRB.accesses) {
                // Providers with no sns list, and null entries below, are skipped rather than
                // failing.
                if (accesses.snses == null) continue;
                for (int i = 0; i < accesses.snses.size(); i++) {
                    Snses snse = accesses.snses.get(i);
                    if (snse == null) continue;
                    //只显示新浪微博、豆瓣和 google+
                    String snsName = getSnsName(snse);
                    if ("weibo".equals(snsName) || "douban".equals(snsName) || "google_plus".equals(snsName)) {
                        hasValue = true;
                        // Inflated with attachToRoot false so layout params come from rootLinear,
                        // then added explicitly below.
                        View view = inflater.inflate(R.layout.item_social_visiable, rootLinear, false);
                        TextView textView = (TextView) view.findViewById(R.id.text_name);
                        SwitchCompatButton switchButton = (SwitchCompatButton) view.findViewById(R.id.switch_button);
                        String snsDisplayName = getSnsDisplayName(snse.name);
                        textView.setText(snsDisplayName);
                        // The saved visibility is applied before the listener is attached, so this
                        // initial state is set while no listener is registered.
                        switchButton.setIsChecked(snse.is_public);
                        switchButton.setOnCheckedChangeListener(checkedListener);
                        // The tag carries the Snses to the shared listener; requestVisibleChange
                        // and applyVisibleChange both work from this object.
                        switchButton.setTag(snse);
                        rootLinear.addView(view);
                    }
                }
            }
        }
        // No qualifying account: center the content, show the empty layout without its background,
        // replace its text and hide its button.
        if (!hasValue) {
            rootLinear.setGravity(Gravity.CENTER);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setBackgroundResource(0);
            nullTextView.setText(getText(R.string.null_social));
            nullButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_visiable_social_account);
        // Must run before initView, which reads userRB to build the rows; a null user leaves only
        // the empty state.
        userRB = UserSessionManager.getInstance().getCurrentUser();
        initView();
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, VisiableSocialAccountActivity.class);
        // The result comes back to the caller's onActivityResult under request code 2260.
        activity.startActivityForResult(intent, 2260);
    }

    /**
     * Mirrors a confirmed visibility change into the cached user. For example, switching off id 7
     * sets is_public false on the first Snses with id 7 in each accesses list and removes the
     * first id 7 entry from public_snses; switching on appends snses to public_snses.
     */
    private void applyVisibleChange(Snses snses, boolean is_public) {
        //更新所有的sns列表
        List<Accesses> accessesList = userRB.accesses;
        if (accessesList != null) {
            for (Accesses accesses : accessesList) {
                if (accesses.snses == null) continue;
                LogUtil.logFor(this, "accesses = " + accesses.provider);
                for (int i = 0; i < accesses.snses.size(); i++) {
                    Snses tmpSnse = accesses.snses.get(i);
                    if (tmpSnse == null) continue;
                    if (tmpSnse.id == snses.id) {
                        tmpSnse.is_public = is_public;
                        break;
                    }
                }
            }
        }

        //如果不是is_public的，那么直接删除公开sns列表中的snse
        if (userRB.public_snses != null) {
            if (!is_public) {
                int index = -1;
                for (int i = 0; i < userRB.public_snses.size(); i++) {
                    Snses tmpSnse = userRB.public_snses.get(i);
                    if (tmpSnse == null) continue;
                    LogUtil.logFor(this, "sns name = " + tmpSnse.name);
                    if (tmpSnse.id == snses.id) {
                        index = i;
                        break;
                    }
                }
                // index stays -1 when the id is not in the public list, so nothing is removed.
                if (index != -1) {
                    userRB.public_snses.remove(index);
                }
            } else {
                userRB.public_snses.add(snses);
            }
        }
        if (LogUtil.isEnabled()) LogUtil.dumpObject(userRB);
        // Subscribers receive the social_account_show_change string event after the local copy has
        // been updated.
        EventBasket.getInstance().post(new StringEvent("social_account_show_change"));
        UserSessionManager.getInstance().refreshUser(userRB);
    }

    /**
     * Sends the new visibility for one account as its id string plus "1" or "0"; the switch has
     * already moved, so only the failure path touches it.
     */
    private void requestVisibleChange(final Snses snses, final boolean isChecked, final SwitchCompatButton switchButton) {
        ApiManager.getInstance().updateSnsVisible(String.valueOf(snses.id), isChecked ? "1" : "0", new DefaultHttpCallback<UpdateSnsVisibleResponse>() {
            @Override
            public void onSuccess(UpdateSnsVisibleResponse data) {
                // A null response leaves the cached user unchanged while the switch keeps its new
                // position.
                if (data != null) {
                    applyVisibleChange(snses, isChecked);
                }
            }

            @Override
            public void onFailure(int httpCode, String msg) {
                super.onFailure(httpCode, msg);
                // Inverts the current state to undo the user's toggle after the base callback has
                // handled the failure.
                switchButton.setIsChecked(!switchButton.isChecked());
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    //这里使用该方法，防止snses 为空
    private static String getSnsName(Snses snse) {
        return snse == null ? "" : snse.name;
    }
}
