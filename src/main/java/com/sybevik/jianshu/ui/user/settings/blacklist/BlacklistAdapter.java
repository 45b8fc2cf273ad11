/*
 * Binds CommonUser rows for the block lists, and a removeMode flag fixed at construction decides
 * both the button labels and the request path. In removeMode the operation button calls
 * BlacklistHelper.requestToggleBlockWithMessage and shows the blacklist labels. Otherwise it calls
 * ApiManager.setStatusFlag directly and shows the shield labels. Both paths update the user's
 * is_blocking_user in place after success, so the row shows the new state without reloading, and a
 * recycled view reads that flag again on rebind. Tapping elsewhere on the row opens the user's
 * page.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BlacklistAdapter extends AutoFlipOverRecyclerViewAdapter<CommonUser> {

    private Activity activity;
    private int avatarSize;
    /**
     * Fixed for the adapter's lifetime, so one adapter instance serves only one kind of list.
     */
    private boolean removeMode;

    public BlacklistAdapter(Activity activity, boolean removeMode){
        this.activity = activity;
        this.removeMode = removeMode;
        // 38dp is converted to pixels with the device density, giving 114 px at a density of 3.0.
        // That value is used as both width and height when asking for the avatar URL.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, activity.getResources().getDisplayMetrics());
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        BlacklistViewHolder blacklistViewHolder = (BlacklistViewHolder) holder;
        // The cast yields null only for a null holder, so this guard skips that case; bind also
        // returns early for a null item.
        if (blacklistViewHolder != null) {
            blacklistViewHolder.bind(getItem(position));
        }
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_blacklist, parent, false);
        return new BlacklistViewHolder(itemView);
    }

    private class BlacklistViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        private TextView textOperation;
        private TextView textNickname;
        private RoundedImageView avatarView;
        private RelativeLayout rootLayout;

        BlacklistViewHolder(View itemView) {
            super(itemView);
            textNickname = itemView.findViewById(R.id.text_user_name);
            textOperation = itemView.findViewById(R.id.text_blacklist_operation);
            avatarView = itemView.findViewById(R.id.img_user_icon);
            rootLayout = itemView.findViewById(com.sybevik.jianshu.R.id.root);
        }

        void bind(final CommonUser user) {
            if (user == null) {
                return;
            }

            textNickname.setText(user.nickname);
            ImageLoader.loadAvatar(activity, avatarView, user.getAvatar(avatarSize, avatarSize));

            if (removeMode) {
                // The label names the action that would flip the current state: a blocked user
                // gets the undo label, and an unblocked user gets the add label.
                textOperation.setText(user.is_blocking_user ? com.sybevik.jianshu.R.string.jie_chu_hei_ming_dan : com.sybevik.jianshu.R.string.jia_ru_hei_ming_dan);
            } else {
                textOperation.setText(user.is_blocking_user ? R.string.remove_shield : R.string.add_shield);
            }

            // Both listeners are replaced on every bind, so a recycled view acts on the user it
            // shows now.
            textOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (removeMode) {
                        toggleBlockDialog(textOperation, user);
                    } else {
                        toggleBlockState(textOperation, user);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A rapid repeat tap is still reported to analytics but does not open the user
                    // page.
                    if (ViewUtils.isRapidClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    UserCenterActivity.start(activity, "" + user.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private void toggleBlockState(final TextView textView, final CommonUser user) {
        // The request asks for the opposite of the current flag. The local flag and label change
        // only in onSuccess, so a call that does not succeed leaves the row as it was.
        final boolean isBlocking = !user.is_blocking_user;
        ApiManager.getInstance().setStatusFlag(user.id + "", isBlocking, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseVO) {
                user.is_blocking_user = isBlocking;
                textView.setText(user.is_blocking_user ? R.string.remove_shield : R.string.add_shield);

                // The server message is toasted only when the response exists and its message is
                // non-empty.
                if (responseVO != null && !TextUtils.isEmpty(responseVO.message)) {
                    SafeToast.showShort(activity, responseVO.message);
                }

            }
        });
    }

    private void toggleBlockDialog(final TextView textView, final CommonUser user) {
        // The current flag is passed as is; the helper inverts it and reports the new state, which
        // this callback stores and shows. onToggled runs only when the response carries a
        // non-empty message, so a success without a message leaves the row unchanged.
        final boolean isBlocking = user.is_blocking_user;
        BlacklistHelper.requestToggleBlockWithMessage(activity, isBlocking, user.id, new BlacklistHelper.MessageCallback() {
            @Override
            public void onToggled(boolean is_blocking, String message) {
                user.is_blocking_user = is_blocking;
                if (is_blocking) {
                    textView.setText(com.sybevik.jianshu.R.string.jie_chu_hei_ming_dan);
                } else {
                    textView.setText(com.sybevik.jianshu.R.string.jia_ru_hei_ming_dan);
                }
            }
        });
    }
}
