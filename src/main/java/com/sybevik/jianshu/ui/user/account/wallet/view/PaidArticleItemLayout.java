/*
 * Row view for one paid article in a list. bindViews caches the child views. applyTheme resolves
 * theme attributes into backgrounds and text colors. setData fills the cover, author, avatar,
 * time, title, tags and counters from a MinePaidArticleModel. It also wires the author name and
 * avatar to the author's user center and the whole row to the article detail page. Each click
 * handler skips rapid repeat taps through ViewUtils.isRapidClick and then reports the click to the
 * Sensors analytics helper.
 */
package com.sybevik.jianshu.ui.user.account.wallet.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.paid.MinePaidArticleModel;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;

public class PaidArticleItemLayout extends RelativeLayout {

    /**
     * The constructor's context. The author and avatar click handlers cast it to Activity, so
     * those clicks need the view to sit in an Activity context.
     */
    private final Context context;

    private ImageView avatarView;
    private TextView authorNameView;
    private RoundedImageView coverImage;
    private TextView titleView;
    private TextView compiledTimeView;

    /**
     * Never changed in the shown code, so the time line shows first_shared_at, not
     * last_compiled_at.
     */
    private boolean useLastCompiled = false;

    private ImageView paidIcon;
    private TextView audioIcon;
    private TextView rewardCountView;
    private TextView commentCountView;
    private TextView likeCountView;
    private TextView viewsCountView;
    private View rootView;

    public PaidArticleItemLayout(Context context) {
        this(context, null);
    }

    public PaidArticleItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaidArticleItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Call this once the child views exist and before applyTheme or setData. Those methods use the
     * cached references without null checks.
     */
    public void bindViews() {
        avatarView = findViewById(com.obrovan.haruki.R.id.item_paid_article_avatar);
        authorNameView = findViewById(com.obrovan.haruki.R.id.item_paid_article_authorname);
        compiledTimeView = findViewById(R.id.last_compiled_time);
        titleView = findViewById(com.obrovan.haruki.R.id.item_paid_article_title);
        coverImage = findViewById(com.obrovan.haruki.R.id.item_paid_article_coverimage);

        rootView = findViewById(R.id.recycler_item_root);

        paidIcon = findViewById(R.id.iv_paid);
        rewardCountView = findViewById(R.id.tv_reward);
        commentCountView = findViewById(R.id.tv_comment);
        likeCountView = findViewById(R.id.tv_like);
        viewsCountView = findViewById(R.id.tv_see);
        audioIcon = findViewById(R.id.tv_audio);
    }

    public void applyTheme() {
        // A single TypedValue is reused: each resolveAttribute overwrites it, so each resourceId
        // must be read right after its own resolve call.
        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();

        // avatar view
        theme.resolveAttribute(R.attr.avatar_border, typedValue, true);
        avatarView.setBackgroundResource(typedValue.resourceId);

        // user name
        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        // Colors are read through resourceId, so each attribute is expected to reference a color
        // resource, not hold an inline value.
        authorNameView.setTextColor(context.getResources().getColor(typedValue.resourceId));

        // laste_compiled_time
        theme.resolveAttribute(R.attr.text_b1_color, typedValue, true);
        compiledTimeView.setTextColor(context.getResources().getColor(typedValue.resourceId));

        // title
        theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
        titleView.setTextColor(context.getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);

        //cover_border
        theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
        coverImage.setBorderColor(context.getResources().getColor(typedValue.resourceId));

        //view line
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        // This view and the counter views below are looked up again by id and null-checked, so a
        // layout without one of them is still themed without error.
        View view_line = findViewById(R.id.view_line);
        if (view_line != null) {
            view_line.setBackgroundResource(typedValue.resourceId);
        }
        TextView tv_comment = findViewById(R.id.tv_comment);
        if (tv_comment != null) {
            //tv_comment
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            tv_comment.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView tv_like = findViewById(R.id.tv_like);
        if (tv_like != null) {
            //tv_like
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            tv_like.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView tv_reward = findViewById(R.id.tv_reward);
        if (tv_reward != null) {
            //tv_reward
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            tv_reward.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView tv_audio = findViewById(R.id.tv_audio);
        if (tv_audio != null) {
            //tv_audio
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            tv_audio.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
    }

    /**
     * Returns "" when the notebook, its user or the nickname is null, so the author label never
     * receives null.
     */
    private String authorNickname(final MinePaidArticleModel ArticleItem) {
        String authorName = null;
        if (ArticleItem.getNotebook() != null && ArticleItem.getNotebook().getUser() != null) {
            authorName = ArticleItem.getNotebook().getUser().getNickname();
        }
        return authorName == null ? "" : authorName;
    }

    public void setData(MinePaidArticleModel article) {
        // A null article changes nothing; every view keeps whatever it showed before.
        if (article != null) {
            //设置封面图片
            if (article.getList_image() == null || article.getList_image().trim().length() == 0) {
                // A null, empty or whitespace-only list_image hides the cover completely.
                coverImage.setVisibility(GONE);
            } else {
                coverImage.setVisibility(VISIBLE);
                // The URL goes through ImageUrlUtil with width 160, while the load itself targets
                // an 80dp by 80dp view, with image_list as both placeholder and error image.
                String imageUrl = ImageUrlUtil.imageUrlWithWidth(article.getList_image(), 160);
                // When image loading is disabled, the cover stays visible but no load starts, so
                // it keeps whatever drawable it already had.
                if (NetworkConnectChangedManager.getInstance().isImageLoadEnabled()) {
                    ImageLoader.loadRoundedImageWithSize(context, coverImage, imageUrl,
                            DeviceUiUtils.dpToPx(80.0F), DeviceUiUtils.dpToPx(80.0F),
                            R.drawable.image_list,
                            R.drawable.image_list);
                }
            }

            //设置作者
            String authorNickname = authorNickname(article);
            authorNameView.setText(authorNickname);

            //设置头像
            if (article.getNotebook() != null && article.getNotebook().getUser() != null) {
                // An empty avatar URL skips the avatar load, but the click listeners below are
                // still attached.
                String user_logo = article.getNotebook().getUser().getAvatar();
                if (!TextUtils.isEmpty(user_logo)) {
                    ImageLoader.loadAvatar(context, avatarView, user_logo);
                }

                // The author name and the avatar both open the author's user center. These
                // listeners are attached only inside this notebook-and-user check, and the user id
                // is read from the article again at click time.
                authorNameView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtils.isRapidClick()) {
                            // Concatenating with "" turns the user id into the String that
                            // UserCenterActivity.start takes.
                            UserCenterActivity.start((android.app.Activity) context, "" + article.getNotebook().getUser().id);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                avatarView.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtils.isRapidClick()) {
                            UserCenterActivity.start((android.app.Activity) context, "" + article.getNotebook().getUser().id);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            // last_compiled_time
            long time = useLastCompiled ? article.getLast_compiled_at() : article.getFirst_shared_at();
            // The stored time is in seconds and is multiplied by 1000 to get milliseconds, so 1500
            // becomes 1500000. The pattern without the year is chosen when isSameYear is true for
            // the raw value; otherwise the year is included.
            String timeString = DateFormatUtil.formatRelativeTime(time * 1000L,
                    DateFormatUtil.isSameYear(time) ? "MM.dd HH:mm" : "yyyy.MM.dd HH:mm");
            compiledTimeView.setText(timeString);

            //设置标题
            titleView.setText(article.getTitle());

            // 设置标签 付费、音频
            paidIcon.setVisibility(article.isPaid() ? View.VISIBLE : View.GONE);
            // Both tag icons are set in both directions, so an earlier binding's visible tag never
            // carries over to an article without it.
            audioIcon.setVisibility(article.isHas_audio() ? View.VISIBLE : View.GONE);

            // likerite 、rewardcount、commentcount、viewcount
            viewsCountView.setText(String.valueOf(article.getViews_count()));
            commentCountView.setText(String.valueOf(article.getComments_count()));
            likeCountView.setText(String.valueOf(article.getLikes_count()));
            rewardCountView.setText(String.valueOf(article.getTotal_rewards_count()));

            // Counter text is always set, but each counter is shown only when it is above zero. An
            // article with 0 comments and 3 likes shows the like count and hides the comment
            // count.
            viewsCountView.setVisibility(article.getViews_count() > 0 ? VISIBLE : GONE);
            commentCountView.setVisibility(article.getComments_count() > 0 ? VISIBLE : GONE);
            likeCountView.setVisibility(article.getLikes_count() > 0 ? VISIBLE : GONE);
            rewardCountView.setVisibility(article.getTotal_rewards_count() > 0 ? VISIBLE : GONE);

            // The id is copied into a final local so the anonymous listener can capture it without
            // holding the whole article.
            final long articleId = article.getId();
            rootView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (!ViewUtils.isRapidClick()) {
                        // Opens the article detail through a BusinessBus route, passing the id as
                        // a string and a fixed source label.
                        BusinessBus.post(context, "article/callArticleDetailActivity", String.valueOf(articleId), "我的付费文章");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

    }
}
