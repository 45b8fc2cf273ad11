/*
 * Works out which notification category to show and then hosts the matching list fragment under
 * the title bar. The category comes from a "KEY_TYPE" extra or, if that is absent, from a MiPush
 * message parsed out of the launching intent. onCreate calls getDataFromIntent first and finishes
 * at once if no type is found. Otherwise it inflates the layout, passes the intent's extras to the
 * fragment as arguments and sets the title. For OTHER with push category 0 it opens a web page
 * instead and closes itself.
 */
package com.sybevik.jianshu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.messages.other.fragment.MessageCommonListFragment;
import com.sybevik.jianshu.ui.messages.other.fragment.RewardNotificationFragment;
import com.sybevik.jianshu.ui.push.xiaomi.XiaoMiMessageParser;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.xiaomi.mipush.sdk.MiPushMessage;

import jianshu.foundation.util.LogUtil;

@Deprecated
public class NotifyDetailActivity extends BaseJianShuActivity {

    /**
     * Set by getDataFromIntent before onCreate's switch reads it; it stays null until then.
     */
    NotificationTypes.TYPES type;
    /**
     * Set only when the type came from a push message, so it stays null when the "KEY_TYPE" extra
     * is present and the OTHER branch's n_cat check then does not apply.
     */
    private NotificationRB notificationRB;

    /**
     * Returns false when no type can be found or parsing throws, which makes onCreate finish. With
     * a null intent nothing is parsed and true is returned.
     */
    private boolean getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                LogUtil.logWarnFor(this, intent.getAction() + "  " + intent.getDataString());
                // getSerializableExtra yields null when the extra is missing; a value of another
                // type throws ClassCastException here, which the catch below turns into false.
                type = (NotificationTypes.TYPES) intent.getSerializableExtra("KEY_TYPE");
                if (type == null) {
                    // Fall back to the type carried by a MiPush message
                    MiPushMessage message = XiaoMiMessageParser.parsePushMessage(intent);
                    // parsePushMessage can give null when the intent has no push payload; type
                    // then stays null and the toast path below runs.
                    if (message != null) {
                        notificationRB = XiaoMiMessageParser.parseNotificationRB(message);
                        type = XiaoMiMessageParser.getNotificationType(notificationRB);
                    }
                }

                // Covers both a missing extra and a push message whose notification maps to no
                // known type.
                if (type == null) {
                    SafeToast.showShort(this, getString(R.string.interactive_no_match_type));
                    return false;
                }

            } catch (Exception e) {
                // Any failure while reading the intent counts as an unresolved type.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentViewWithTitlebar means no layout or fragment is created for
        // an unusable intent.
        if (!getDataFromIntent()) {
            finish();
            return;
        }

        setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_notify_like);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // On recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            // Writing the type back means the fragment receives it even when it came from a push
            // message rather than the extra.
            bundle.putSerializable("KEY_TYPE", type);
            bundle.putBoolean("KEY_BOOLEAN", true);
            // -1 means no title resource; if no case matches, it stays -1 and the title is set to
            // an empty string.
            int textId = -1;
            switch (type) {
                case LIKE: {
                    MessageCommonListFragment likeFragment = new MessageCommonListFragment();
                    bundle.putString("KEY_NAME", "提醒喜欢列表");
                    // Each list fragment gets the raw notification type strings that belong to its
                    // category, taken from NotificationTypes.
                    bundle.putStringArrayList("KEY_DATA", NotificationTypes.typeLike);
                    likeFragment.setArguments(bundle);

                    fragmentTransaction.replace(com.obrovan.haruki.R.id.root_notify_like, likeFragment, "like").commit();
                    textId = com.obrovan.haruki.R.string.like_and_star;
                    break;
                }
                case COMMENT: {
                    MessageCommonListFragment commentFragment = new MessageCommonListFragment();
                    bundle.putString("KEY_NAME", "提醒评论列表");
                    bundle.putStringArrayList("KEY_DATA", NotificationTypes.typeComment);
                    commentFragment.setArguments(bundle);

                    fragmentTransaction.replace(com.obrovan.haruki.R.id.root_notify_like, commentFragment, "comment").commit();
                    textId = R.string.ping_lun;
                    break;
                }

                case FOLLOW: {
                    MessageCommonListFragment followFragment = new MessageCommonListFragment();
                    bundle.putString("KEY_NAME", "提醒关注列表");
                    bundle.putStringArrayList("KEY_DATA", NotificationTypes.typeFollow);
                    followFragment.setArguments(bundle);

                    fragmentTransaction.replace(com.obrovan.haruki.R.id.root_notify_like, followFragment, "follow").commit();
                    textId = R.string.guan_zhu;
                    break;
                }
                case REQUEST: {
                    MessageCommonListFragment requestFragment = new MessageCommonListFragment();
                    bundle.putString("KEY_NAME", "提醒请求列表");
                    bundle.putStringArrayList("KEY_DATA", NotificationTypes.typeRequest);
                    requestFragment.setArguments(bundle);

                    fragmentTransaction.replace(com.obrovan.haruki.R.id.root_notify_like, requestFragment, "request").commit();
                    textId = com.obrovan.haruki.R.string.tou_gao_qing_qiu;
                    break;
                }
                case MONEY: {
                    // The reward fragment is built without the argument bundle prepared above.
                    RewardNotificationFragment rewardNotificationFragment = RewardNotificationFragment.newInstance();
                    fragmentTransaction.replace(com.obrovan.haruki.R.id.root_notify_like, rewardNotificationFragment, "rewardNotification").commit();
                    textId = com.obrovan.haruki.R.string.reward_and_pay;

                    titlebarFragment.setMenuTextSize(16);
                    // 100 is the item id passed to onMenuClick, but the listener ignores itemId
                    // and opens the creator URL for any menu item.
                    titlebarFragment.addTextMenuItemWithText("常见问题", 100);
                    titlebarFragment.setMenuClickListener(new TitlebarFragment.MenuClickListener() {
                        @Override
                        public void onMenuClick(View view, int itemId) {
                            UrlRouter.openUrl(NotifyDetailActivity.this, ApiUrls.creator);
                        }

                        @Override
                        public boolean onClick(View view) {
                            return false;
                        }
                    });
                    break;
                }

                case OTHER: {
                    // For example, a push notification with n_cat 0 opens the web page of other
                    // notifications instead of the list.
                    if (notificationRB != null && notificationRB.n_cat == 0) {
                        H5Activity2.launch(this, ApiUrls.othersNotifications);
                        // Returning here skips the commit and the title setup, since the activity
                        // is closing.
                        finish();
                        return;
                    }

                    MessageCommonListFragment elseFragment = new MessageCommonListFragment();
                    bundle.putString("KEY_NAME", "提醒其他列表");
                    bundle.putStringArrayList("KEY_DATA", NotificationTypes.typeOther);
                    elseFragment.setArguments(bundle);

                    fragmentTransaction.replace(com.obrovan.haruki.R.id.root_notify_like, elseFragment, "else").commit();
                    textId = com.obrovan.haruki.R.string.other_reminder;
                    break;
                }
            }
            String title = "";
            if (textId != -1) {
                title = getString(textId);
            }
            // The title is set only on a first creation, inside the savedInstanceState check.
            titlebarFragment.setTitleText(title);
            initView();
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
