/*
 * Base adapter for rows with an avatar, a name and a description. Rows are inflated from
 * item_common_simple into MySimpleVH. When a row is bound, its theme colours are reapplied through
 * onRecycled if the holder's theme tag differs from the adapter's theme. The subclass then fills
 * avatar, name and description, and may add more in bindExtra.
 */
package com.obrovan.wireless.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.obrovan.search.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * 只有头像、名字和描述的item的adapter
 */
public abstract class SimpleCommonAdapter<T> extends AutoFlipOverRecyclerAdapter<T> {

    protected int avatarSize = 0;
    protected Context context;

    public SimpleCommonAdapter(Context context) {
        this.context = context;

        avatarSize = DeviceUiUtils.dpToPx(40f);
    }

    /**
     * Helper for subclasses to show a drawable resource as the avatar.
     */
    protected void setAvatarResource(RoundedImageView iv, @DrawableRes int redId){
        iv.setImageResource(redId);
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // onRecycled also serves as the theme refresh. Tagging the holder afterwards means later
        // binds under the same theme skip this work.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            holder.setThemeTag(theme);
        }
        RoundedImageView iv = holder.getViewById(R.id.avatar);
        // Subclasses receive the adapter position as holderIndex.
        bindAvatar(iv, position);

        TextView tvName = holder.getViewById(R.id.tv_name);
        bindName(tvName, position);

        TextView tvDesc = holder.getViewById(R.id.tv_desc);
        bindDescription(tvDesc, position);

        bindExtra(holder, position);
    }

    /**
     * No-op hook called after the standard views are bound, for rows that need more, such as the
     * subscribe views kept by MySimpleVH.
     */
    protected void bindExtra(BaseViewHolder holder, int position) {

    }

    protected abstract void bindName(TextView tv, int holderIndex);

    protected abstract void bindAvatar(RoundedImageView iv, int holderIndex);

    protected abstract void bindDescription(TextView tv, int holderIndex);

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching it to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_common_simple, parent, false);
        return new MySimpleVH(view);
    }

    /**
     * Holder that also looks up the subscribe text and progress bar once, when it is created.
     */
    public static class MySimpleVH extends BaseViewHolder {
        public TextView subscribeText;
        public CircularProgressBar subscribeProgress;
        public MySimpleVH(View itemView) {
            super(itemView);

            subscribeText = getViewById(R.id.tvsubscribe);
            subscribeProgress = getViewById(R.id.subscribe_pb);
        }

        @Override
        public void onRecycled() {
            // Re-resolves the row's themed attributes from the item view's context and applies the
            // press background, the name and description colours, and the divider. Each view is
            // null-checked, so a layout without that view is skipped.
            super.onRecycled();

            Context mContext = getItemView().getContext();

            // One TypedValue is reused, and each resourceId is read right after its own resolve.
            TypedValue typedValue = new TypedValue();
            Resources.Theme attrsTheme = mContext.getTheme();

            View view = getViewById(R.id.common_root);
            if (view != null) {
                attrsTheme.resolveAttribute(R.attr.press_selector, typedValue, true);
                view.setBackgroundResource(typedValue.resourceId);
            }

            TextView tv = getViewById(R.id.tv_name);
            if (tv != null) {
                attrsTheme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
                tv.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
            }

            tv = getViewById(R.id.tv_desc);
            if (tv != null) {
                attrsTheme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
                tv.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
            }

            View line = getViewById(R.id.item_divider);
            if (line != null) {
                attrsTheme.resolveAttribute(R.attr.listview_divider, typedValue, true);
                line.setBackgroundResource(typedValue.resourceId);
            }
        }

    }
}
