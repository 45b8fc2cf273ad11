/*
 * Binds one recommended collection card in the discovery list. create inflates the item, and the
 * constructor caches its views and sizes the cover once. bind then fills in the cover, follower
 * count, title and a friends line from a SubjectRespModel, and wires the click. Two private
 * formatters turn follower counts and friend names into display text. switchTheme recolors the
 * title whenever the theme changes.
 */
package com.sybevik.jianshu.ui.discovery.adapters.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.ScreenUtils;

public class RecommendCollectionViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    private Context context;
    private ConstraintLayout subjectLayout;
    private ImageView coverImage;
    private TextView followedCountText;
    private TextView titleText;
    private TextView followUsersText;

    /**
     * Corner radius in pixels for the rounded image loader, read once from a 4dp dimension.
     */
    private int imageSpacing;

    public RecommendCollectionViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        subjectLayout = (ConstraintLayout) getViewById(R.id.cl_subject_item);
        coverImage = (ImageView) getViewById(R.id.iv_subject_cover);
        followedCountText = (TextView) getViewById(R.id.tv_followed_count);
        titleText = (TextView) getViewById(R.id.tv_subject_title);
        followUsersText = (TextView) getViewById(R.id.tv_follow_users);

        imageSpacing = context.getResources().getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_4dp);
        int itemHorizontalSpacing = context.getResources().getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_16dp);
        // Three covers share the screen width minus four 16dp gaps. On a 1080px screen with 48px
        // gaps this gives (1080 - 192) / 3 = 296px. Using that width as the height keeps the cover
        // square.
        int imageWidth = (ScreenUtils.getScreenWidth() - 4 * itemHorizontalSpacing) / 3;
        coverImage.getLayoutParams().height = imageWidth;
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        Resources.Theme theme = context.getTheme();
        if (titleText != null) {
            // The attribute is resolved into the shared typedValue, so its resourceId is the color
            // resource that the current theme assigns to titles.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            titleText.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

    }

    public static RecommendCollectionViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_recommend_collection, parent, false);
        return new RecommendCollectionViewHolder(itemView);
    }


    /**
     * A null subject leaves the holder unchanged, including its previous texts and click listener.
     */
    public void bind(SubjectRespModel subject) {
        if (subject == null) {
            return;
        }
        // The cover path is first expanded to a full URL and then rewritten into a resized variant
        // before loading.
        String coverUrl = ImageUrlUtil.toResizedUrl(ImageUrlUtil.toFullUrl(subject.getCoverUrl()));
        ImageLoader.loadRoundedImage(coverUrl, coverImage, imageSpacing);
        ViewUtils.setTextOrGone(formatFollowedCount(subject.getSubscribersCount()), followedCountText);
        ViewUtils.setText(subject.getTitle(), titleText);
        // Subjects flagged as recommended show a fixed label instead of the friends line.
        // Otherwise an empty friends string hides the view through setTextOrGone.
        if (subject.isJianshu_recommend()) {
            ViewUtils.setTextOrGone("简书推荐专题", followUsersText);
        } else {
            ViewUtils.setTextOrGone(formatFriends(subject.getFriends(), subject.getFriends_count()), followUsersText);
        }
        // Each bind replaces the listener, so a recycled holder opens the subject it currently
        // shows, captured from this call's argument.
        subjectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat clicks are swallowed, but the analytics click is still recorded
                // before returning.
                if (ViewUtils.isFastClick(v)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                CollectionActivity.start(ActivityUtils.getActivity(context),
                        ParseUtil.longToString(subject.getId()),
                        "发现页专题TAB");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Counts below 9999 print as a plain number; larger counts are shown in units of ten thousand
     * with one decimal. For example, 500 gives "500人关注" and 12345 gives "1.2万人关注".
     */
    private String formatFollowedCount(int count) {
        if (count < 9999) {
            return String.format("%d人关注", count);
        } else {
            return String.format("%.1f万人关注", count / 10000.0f);
        }
    }

    /**
     * Joins at most the first two nicknames with the list separator, cuts the trailing separator
     * with substring, then appends a suffix. Three friends A, B, C with friendsCount 8 give
     * "A、B等8人关注". Two friends give "A、B关注", and one gives "A关注". A null or empty list returns an
     * empty string.
     */
    private String formatFriends(List<CommonUser> friends, int friendsCount) {
        String result = "";
        if (friends != null && !friends.isEmpty()) {
            int count = friends.size();
            for (int i = 0; i < count && i <= 1; i++) {
                result += friends.get(i).getNickname();
                result += "、";
            }
            result = result.substring(0, result.length() - 1);

            String suffix = count > 2 ? "等" + friendsCount + "人关注" : "关注";
            result = String.format("%s" + suffix, result);
        }
        return result;
    }
}
