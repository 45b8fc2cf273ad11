/*
 * A list item that shows one user's nickname and avatar and opens that user's page when tapped.
 * Call bindViews once the child views exist and before bindItem, because bindItem uses the views
 * it caches. bindItem skips each part whose source field is empty or zero and leaves that view as
 * it is.
 */
package com.sybevik.jianshu.novel.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.novel.R;

import jianshu.foundation.router.Analytics;
import jianshu.foundation.util.UrlUtil;

public class FollowNormalItemLayout extends LinearLayout {
    private final Context context;
    private Activity activity;
    private ImageView avatarView;
    private TextView nameView;
    private View rootView;

    public FollowNormalItemLayout(Context context) {
        this(context, null);

    }

    public FollowNormalItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowNormalItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Caches the three child views by id. It must run after the children are inflated, or the
     * lookups return null.
     */
    public void bindViews() {
        avatarView = (ImageView) findViewById(R.id.follow_subscribers_img);
        nameView = (TextView) findViewById(R.id.follow_subscribers_name);
        rootView = findViewById(R.id.follow_root);
    }

    /**
     * Does nothing for a null item. The activity is kept in a field so that the click handler can
     * use it later.
     */
    public void bindItem(CollectionTinyUser item, final Activity activity) {
        if (item != null) {
            this.activity = activity;
            // The theme comes from the passed activity, so the activity must not be null when the
            // item is not null.
            Resources.Theme theme = this.activity.getTheme();
            TypedValue typedValue = new TypedValue();
            String nickname = item.nickname;
            if (!TextUtils.isEmpty(nickname)) {
                // Passing true resolves references, so resourceId holds the color resource that
                // the gray900 attribute points to in this theme.
                theme.resolveAttribute(R.attr.gray900, typedValue, true);
                nameView.setTextColor(getResources().getColor(typedValue.resourceId));
                nameView.setText(nickname);
            }

            String avatar = item.avatar;
            if (!TextUtils.isEmpty(avatar)) {
                // Asks the server for a square image 40dp wide, converted to pixels, so that the
                // download fits the avatar size.
                int dimention = AssetUtil.dp2px(40f);
                String avatarUri = UrlUtil.getResizedImageUrl(avatar, dimention, dimention);
                ImageLoader.loadImage(context, avatarView, avatarUri);
            }

            final long id = item.id;
            // An id of 0 is taken as no user, so no click listener is added.
            if (0 != id) {
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field rather than the parameter, so the click uses whichever
                        // activity was bound last.
                        Analytics.navigate(FollowNormalItemLayout.this.activity, "mainApps/toUserCenter", id);
                    }
                });
            }
        }
    }
}
