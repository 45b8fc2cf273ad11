/*
 * Renders one friend-circle feed entry (a liked article, a published article, or a membership
 * event) into an inflated item layout and turns taps on it into navigation, tracking and
 * like/comment actions. bindData reads the Flow's friend-circle feed and keeps the flow, the event
 * type string and the cleared target/article caches in fields. onClick, resolveArticle and
 * getSourceUser later read those same fields. Clicks therefore do nothing until a bind has stored
 * a flow, and each click is gated on an article resolving from it. applyTheme runs at the end of
 * every bind and recolours the views from the current theme, including the read state that
 * bindData set on the root.
 */
package com.obrovan.jshulib.flow.itemview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailInfoModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowFeed;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.ui.presenter.FriendCircleItemViewContract;
import com.obrovan.jshulib.flow.ui.presenter.FriendCircleItemViewPresenter;
import com.obrovan.jshulib.flow.util.FlowStateManager;
import com.obrovan.jshulib.flow.util.IRemovedItemListener;
import com.obrovan.jshulib.flow.view.ArticleLikesPopup;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.jshulib.utils.SpanUtils;
import com.obrovan.jshulib.widget.AvatarWidgetImageView;
import com.obrovan.jshulib.widget.like.commonwidget.LikeEnergyCostDialog;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil2;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Item view for the friend-circle list; it acts as the view side of a presenter that performs
 * comment and like requests for the bound article.
 */
public class FriendCommonItemLayout extends BaseFriendCricleItemLayout
        implements View.OnClickListener, FriendCircleItemViewContract.V {
    private Context context;
    private AvatarWidgetImageView avatarView;
    private TextView nicknameView;
    private TextView titleView;
    private TextView timeView;
    private TextView descView;
    private TextView commentView;
    private TextView likeView;
    private TextView jsdDataView;
    private TextView memberTitleView;
    private TextView memberDescView;
    private TextView jsdDataForLikeView;
    private LinearLayout rootLayout;
    private ImageView articleImageView;
    private RelativeLayout discoveryLayout;
    private RelativeLayout memberLayout;
    private RelativeLayout memberRoot;
    private ImageView memberIconView;
    private FriendCircleItemViewPresenter presenter;
    private Flow flow;
    /**
     * Per-bind caches; resetState clears both, so resolveArticle always falls back to the target
     * stored in the current flow.
     */
    private FlowFeed.TargetBean targetBean = null;
    private Object cachedArticle = null;
    /**
     * Requested width and height, in pixels, of the list thumbnail; the image URL is resized to
     * this square before loading.
     */
    private int imageWidth = DeviceUiUtils.dpToPx(90.0F);
    private int cornerRadius;
    private int placeholderResId;
    private int position;
    /**
     * Starts empty but becomes null after the first resetState; every check compares a literal
     * against it, so null simply matches no event.
     */
    private String eventType = "";
    /**
     * Login state is read once when the view is built and is only passed to the note-index
     * tracking event, so a later login or logout is not reflected.
     */
    private boolean isTrackingEnabled = LoginChecker.isLoggedIn();
    private IRemovedItemListener removedItemListener;
    /**
     * Shared scratch value from initViews; after initViews it holds the gray700 attribute, whose
     * resourceId is the unliked text colour for likeView.
     */
    private TypedValue typedValue = new TypedValue();

    public FriendCommonItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public FriendCommonItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clears what the previous item left behind, because a recycled view is bound to a new flow
     * each time.
     */
    private void resetState() {
        if (targetBean != null) targetBean = null;
        if (cachedArticle != null) cachedArticle = null;
        if (eventType != null) eventType = null;
    }

    /**
     * Every constructor ends here, so the layout is inflated and the click listeners are wired
     * exactly once per instance.
     */
    public FriendCommonItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DeviceUiUtils.dpToPx(33.0F);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the item layout into this view, creates the presenter with this view as its target,
     * resolves theme values and caches every child view.
     */
    public void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_flow_friend_circle, this, true);
        presenter = new FriendCircleItemViewPresenter(this);
        // placeholderResId must be copied before the next resolveAttribute, because that call
        // overwrites the same typedValue.
        context.getTheme().resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true);
        placeholderResId = typedValue.resourceId;

        // The result is left in typedValue on purpose; the like colour in bindData and in the like
        // callback reads typedValue.resourceId later.
        context.getTheme().resolveAttribute(R.attr.gray700, typedValue, true);

        // Corner radius, in pixels, for the rounded thumbnail transformation.
        cornerRadius = (view.getResources().getDimensionPixelSize(R.dimen.spacing_4dp));
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        commentView = (TextView) view.findViewById(R.id.tv_comment);
        likeView = (TextView) view.findViewById(R.id.iv_like);
        avatarView = (AvatarWidgetImageView) view.findViewById(R.id.iv_avatar);
        articleImageView = (ImageView) view.findViewById(R.id.iv_article_image);
        discoveryLayout = (RelativeLayout) view.findViewById(R.id.rl_discovery);
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        // The close icon is handed to the base class, which wires it in bindCloseIv during
        // bindData.
        this.setIvClose((ImageView) view.findViewById(R.id.iv_close));

        memberLayout = (RelativeLayout) view.findViewById(R.id.member_rl);
        memberIconView = (ImageView) view.findViewById(R.id.member_icon);
        memberTitleView = (TextView) view.findViewById(R.id.member_title);
        memberDescView = (TextView) view.findViewById(R.id.member_desc);
        memberRoot = (RelativeLayout) view.findViewById(R.id.member_root);
        jsdDataView = (TextView) view.findViewById(R.id.tv_jsd_data);
        jsdDataForLikeView = (TextView) view.findViewById(R.id.tv_jsd_data_for_like);

        // The nickname is not registered here; bindData attaches its listener only for like
        // events.
        jsdDataView.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        likeView.setOnClickListener(this);
    }

    /**
     * Binds one feed entry. The event decides the layout: like_something shows linked liker names
     * and the interaction line, share_note shows the publisher, reward amount and like/comment
     * counts, and create shows the member card. Article title, description and thumbnail come from
     * the target note when present. Feeds with no friend-circle data return early, leaving the
     * views as the previous bind left them.
     */
    @SuppressLint("SetTextI18n")
    public void bindData(@org.jetbrains.annotations.Nullable Flow flow, int position, FeedTraceEvent feedTraceEvent) {
        this.position = position;
        this.mFeedTraceEvent = feedTraceEvent;
        // Must run before anything else reads targetBean, cachedArticle or eventType for this
        // bind.
        resetState();
        // Only the like_something branch gives the nickname a click handler, so the previous one
        // is removed first.
        nicknameView.setOnClickListener(null);
        nicknameView.setClickable(false);
        if (flow == null || flow.getFlowObject() == null || flow.getFlowObject().getFriendCircleFeed() == null)
            return;
        FlowFeed friendCircleFeed = flow.getFlowObject().getFriendCircleFeed();
        ArticleDetailModel articleDetailModel = null;
        if (friendCircleFeed.getTarget() != null) {
            articleDetailModel = friendCircleFeed.getTarget().getNote();
        }
        // Stored only after the null checks, so onClick and getSourceUser see the flow from the
        // last bind that passed them.
        this.flow = flow;
        // Selected marks an already-opened item; applyTheme later copies this state to the title
        // and description so their colour state lists show it as read.
        rootLayout.setSelected(ArticleClickedCache.getInstance().isClicked(friendCircleFeed.getTarget_identity()));
        // Passes the listener set through setNotifyRemoveFlowItemListener; a listener set after
        // this call reaches the close icon only on the next bind.
        bindCloseIv(flow, removedItemListener);
        final List<FlowFeed.SourcesBean> sources;
        final int sourcesCount;
        if (friendCircleFeed.getSources() != null) {
            sources = friendCircleFeed.getSources();
            sourcesCount = friendCircleFeed.getSourcesCount();
            // The sources branch handles the two multi-user events; the create event is handled
            // below from the single source.
            if ("like_something".equals(friendCircleFeed.getEvent())) {
                eventType = "like_something";
                SpannableStringBuilder spannableString = getLikeNoteNicknames(sources);
                if (spannableString != null) {
                    // ClickableSpanMovementMethod lets the clickable spans inside the names
                    // receive taps.
                    nicknameView.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                    nicknameView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    nicknameView.setOnClickListener(new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            try {
                                // sourcesCount is the feed's own count, which can exceed the names
                                // shown. One liker opens that user's page; more open a popup that
                                // lists the likers of the note.
                                if (sourcesCount == 1) {
                                    FlowFeed.SourcesBean sourcesBean = sources.get(0);
                                    // The user id is narrowed to int before it is posted on the
                                    // business bus.
                                    int userId = (int) sourcesBean.getObject().id;
                                    BusinessBus.post(context, "mainApps/toUserCenter", userId, "简友圈_全部");
                                } else if (sourcesCount > 1) {
                                    // Reads the note id through the feed target again, so it
                                    // depends on the target and its note being non-null; the catch
                                    // below absorbs a failure here.
                                    ArticleLikesPopup articleLikesPopup = new ArticleLikesPopup(context, ParseUtil2.longToString(friendCircleFeed.getTarget().getNote().getId()), sourcesCount);
                                    articleLikesPopup.showAtLocation(nicknameView, Gravity.BOTTOM, 0, 0);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // The time line is only written when names were built; otherwise timeView
                    // keeps its previous text.
                    timeView.setText(context.getString(R.string.like_article) + " | " + getFormatTime(friendCircleFeed.getCreatedAt()));
                }
                // Liked-article rows hide the reward and like/comment controls and show the
                // combined interaction line instead.
                jsdDataView.setVisibility(View.GONE);
                likeView.setVisibility(View.GONE);
                commentView.setVisibility(View.GONE);
                // The interaction line is built from reward, author, views, comments and likes;
                // LinkMovementMethod makes any links in it tappable.
                if (articleDetailModel != null) {
                    jsdDataForLikeView.setVisibility(View.VISIBLE);
                    jsdDataForLikeView.setText(SpanUtils.INSTANCE.getInteractionData(articleDetailModel.getTotal_fp_amount(), articleDetailModel.getAuthorName(), articleDetailModel.getViewsCount(), articleDetailModel.getCommentsCount(), articleDetailModel.getLikesCount(), null));
                    jsdDataForLikeView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if ("share_note".equals(friendCircleFeed.getEvent())) {
                eventType = "share_note";
                SpannableStringBuilder spannableString = getNickname(context, sources);
                nicknameView.setText(spannableString);
                timeView.setText(context.getString(R.string.publish_note_by_user) + " | " + getFormatTime(friendCircleFeed.getCreatedAt()));
                jsdDataForLikeView.setVisibility(View.GONE);
                jsdDataView.setVisibility(View.VISIBLE);
                // The reward label is shown only for a positive amount, and the article-null check
                // further down hides it again.
                if (articleDetailModel != null && articleDetailModel.getTotal_fp_amount() > 0) {
                    jsdDataView.setVisibility(VISIBLE);
                    // The stored amount is divided by 1000 for display, so 2500 becomes "2.5";
                    // String.valueOf never returns an empty string.
                    String mountStr = String.valueOf(articleDetailModel.getTotal_fp_amount() / 1000.f);
                    jsdDataView.setText(TextUtils.isEmpty(mountStr) ? "0.00" : mountStr);
                } else {
                    jsdDataView.setVisibility(View.GONE);
                }

                // 刷新刊上赞/评论状态
                ArticleDetailInfoModel currentArticle = resolveArticle(this.cachedArticle);
                // currentArticle comes from the note of a target whose type is "Note"; when none
                // resolves, the like and comment counters keep their previous state.
                if (currentArticle != null) {
                    int likesCount = currentArticle.getLikesCount();
                    likeView.setVisibility(View.VISIBLE);
                    // A zero count shows the action label instead of "0"; for example 12 likes
                    // shows "12".
                    likeView.setText(likesCount == 0 ? context.getString(R.string.action_praise) : ParseUtil2.integerToString(likesCount));
                    // Liked articles use the fixed red colour; unliked ones use the gray700 colour
                    // resolved in initViews.
                    likeView.setTextColor(
                            currentArticle.isLiked() ?
                                    context.getResources().getColor(R.color.red_ea6f5a)
                                    : context.getResources().getColor(typedValue.resourceId)
                    );
                    likeView.setSelected(currentArticle.isLiked());
                    int commentsCount = currentArticle.getCommentsCount();
                    commentView.setVisibility(View.VISIBLE);
                    commentView.setText(commentsCount == 0 ? context.getString(R.string.ping_lun) : ParseUtil2.integerToString(commentsCount));
                }
            }

            // The avatar comes from the sources list; it is only replaced when a non-empty URL is
            // found, otherwise the previous image stays.
            String avatar = getFeedAvatar(sources);
            String avatarWidget = getFeedAvatarWidget(sources);
            if (!TextUtils.isEmpty(avatar)) {
                avatarView.renderData(avatar, avatarWidget);
            }
        }
        // Runs after the sources block, so for feeds that carry a single source its avatar
        // overrides the one set above.
        if (friendCircleFeed.getSource() != null) {
            if ("create".equals(friendCircleFeed.getEvent())) {
                eventType = "create";
                // The single source is wrapped in a list so the same getNickname helper formats
                // it.
                List<FlowFeed.SourcesBean> sourcesBeans = new ArrayList();
                sourcesBeans.add(friendCircleFeed.getSource());
                SpannableStringBuilder spannableString = getNickname(context, sourcesBeans);
                nicknameView.setText(spannableString);
                discoveryLayout.setVisibility(View.GONE);
                timeView.setText(context.getString(R.string.member_history) + " | " + getFormatTime(friendCircleFeed.getCreatedAt()));
            }

            // getObject is called twice; the inner null check repeats the outer one.
            if (friendCircleFeed.getSource().getObject() != null) {
                CommonUser commonUser = friendCircleFeed.getSource().getObject();

                if (commonUser != null) {
                    String avatar = commonUser.getAvatar();
                    String avatarWidget = commonUser.getAvatarWidget();
                    if (!TextUtils.isEmpty(avatar)) {
                        avatarView.renderData(avatar, avatarWidget);
                    }
                }
            }
        }

        // The member card appears only for a create event whose target carries a member history;
        // every other row shows the discovery area instead.
        if (friendCircleFeed.getTarget() != null && friendCircleFeed.getTarget().getMemberHistory() != null && "create".equals(friendCircleFeed.getEvent())) {
            memberLayout.setVisibility(View.VISIBLE);
            memberRoot.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UrlRouter.openUrl(context, ApiUrls.club);
                    EventTracker.trackContextListEvent(context, "vipclub_page_from",
                            EventTracker.toStringList(new String[]{"origin"}),
                            EventTracker.toList(new String[]{"简友圈_全部"}));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The same string fills the title and is formatted into the description resource.
            String memberType = "示例会员";
            memberIconView.setImageResource(R.drawable.icon_member_normal);
            memberTitleView.setText(memberType);
            memberDescView.setText(context.getString(R.string.member_desc, memberType));

            // The root stays clickable in both branches, so onClick still sees root taps on member
            // rows.
            rootLayout.setClickable(true);
            discoveryLayout.setVisibility(View.GONE);
        } else {
            memberLayout.setVisibility(View.GONE);
            rootLayout.setClickable(true);
            discoveryLayout.setVisibility(View.VISIBLE);
        }

        // Without an article every article view is hidden, including the reward label the
        // share_note branch may have shown.
        if (articleDetailModel == null) {
            articleImageView.setVisibility(View.GONE);
            titleView.setVisibility(GONE);
            descView.setVisibility(GONE);
            jsdDataView.setVisibility(View.GONE);
        } else {

            // The thumbnail loads only when the network manager allows images and the article has
            // a list image; otherwise it is hidden.
            if (NetworkConnectChangedManager.getInstance().isImageLoadAllowed() && !TextUtils.isEmpty(articleDetailModel.getListImage())) {

                articleImageView.setVisibility(View.VISIBLE);
                // Asks for a server-resized square of imageWidth by imageWidth pixels to match the
                // view.
                String listImage = ImageUrlUtil.resizedImageUrl(articleDetailModel.getListImage(), imageWidth, imageWidth);
                RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(context)
                        .load(listImage);

                // The crop runs first so the rounded corners are cut from the final square rather
                // than from the uncropped image.
                builder.transform(
                        new Transformation[]{
                                new CenterCrop(),
                                new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)
                        }
                );
                // The same placeholder covers both loading and failure.
                builder.placeholder(placeholderResId);
                builder.error(placeholderResId);
                // DiskCacheStrategy.RESOURCE caches the transformed result rather than only the
                // source.
                builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // dontAnimate stops the fade-in when recycled rows show an image that is already
                // cached.
                builder.dontAnimate();
                builder.into(articleImageView);
            } else {

                articleImageView.setVisibility(View.GONE);
            }

            // The title span is built from the title text plus the paid and has-audio flags.
            if (!TextUtils.isEmpty(articleDetailModel.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(SpanUtils.INSTANCE.getFriendCircleFeedsTitle(articleDetailModel.getTitle(), articleDetailModel.isPaid(), articleDetailModel.isHas_audio()));
            } else {

                titleView.setVisibility(View.GONE);
            }
            // Description is shown only when non-empty; otherwise it collapses.
            if (!TextUtils.isEmpty(articleDetailModel.getDesc())) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(articleDetailModel.getDesc());
            } else {
                descView.setVisibility(View.GONE);
            }
        }
        // The argument is not read; applyTheme resolves its own values from the context theme.
        applyTheme(new TypedValue());
    }

    /**
     * Returns the given target when set, otherwise the target in the flow's feed; it returns null
     * whenever the flow, its object or its friend-circle feed is missing.
     */
    private FlowFeed.TargetBean resolveTarget(Flow flow, FlowFeed.TargetBean target) {
        if (flow == null || flow.getFlowObject() == null || flow.getFlowObject().getFriendCircleFeed() == null)
            return null;
        if (target != null) {
            return target;
        }
        FlowFeed friendCircleFeed = flow.getFlowObject().getFriendCircleFeed();
        if (friendCircleFeed.getTarget() != null) {
            return friendCircleFeed.getTarget();
        }
        // Reached only when both the given and the feed target are null, so this returns null.
        return target;
    }

    /**
     * Finds the article that clicks and counters act on. It needs a target first, even when an
     * article is passed in. A passed article is returned as is; otherwise the target's note is
     * used only when the target type is "Note", and any other type yields null.
     */
    private ArticleDetailModel resolveArticle(Object _article) {
        FlowFeed.TargetBean targetBean = resolveTarget(this.flow, this.targetBean);
        if (targetBean == null) return null;
        // The cast assumes any cached article is an ArticleDetailModel.
        if (_article != null) return (ArticleDetailModel) _article;
        // Leaves _article null for non-note targets, which makes onClick return early.
        _article = "Note".equals(targetBean.getType()) ? targetBean.getNote() : _article;
        return (ArticleDetailModel) _article;
    }

    @Override
    public void loveArticleSucceed() {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Unbound views and repeat taps are ignored; the auto-track call still runs on every exit
        // path of this method.
        if (flow == null || ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Every branch, including the avatar tap, requires an article to resolve first; without
        // one, the tap is only tracked.
        ArticleDetailModel article = resolveArticle(this.cachedArticle);
        if (article == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The id is converted to a string once, for the detail route below.
        final String articleId = ParseUtil2.longToString(article.getId());

        // Root taps open the club page for membership rows and the article detail screen for other
        // rows, mark the item read and send the tracking events.
        if (v.getId() == R.id.ll_root) {
            try {
                // eventType was set by the last bindData; a null or unknown value falls through to
                // the article screen.
                if ("create".equals(eventType)) {
                    UrlRouter.openUrl(context, ApiUrls.club);
                } else {
                    BusinessBus.post(context, "article/callArticleDetailActivity",articleId,  this.mFeedTraceEvent.getSource());
                }
                // Marking the target identity as clicked makes the next bind select the root,
                // which applyTheme shows as read.
                ArticleClickedCache.getInstance().markClicked(flow.getFlowObject().getFriendCircleFeed().getTarget_identity());
                if ("like_something".equals(eventType)) {
                    EventTracker.trackFriendMomentClick(context, "喜欢的文章");
                    // The page label depends on the global flow state; the list position is sent
                    // as a string.
                    EventTracker.trackNoteAtIndex(context, FlowStateManager.getInstance().isEnabled() ? "简友圈为空" : "简友圈_全部", "喜欢的文章", isTrackingEnabled, ParseUtil2.integerToString(position));
                } else if ("share_note".equals(eventType)) {
                    EventTracker.trackFriendMomentClick(context, "发表的文章");
                    EventTracker.trackNoteAtIndex(context, FlowStateManager.getInstance().isEnabled() ? "简友圈为空" : "简友圈_全部", "发表的文章", isTrackingEnabled, ParseUtil2.integerToString(position));
                }
                // Reports the click for the whole flow item; any exception in this block is
                // printed and swallowed.
                TrackingReporter.reportClick(flow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logged outside the try, so it is sent even when routing or the other tracking fails.
            EventTracker.trackListEvent("view_friend_timeline", EventTracker.toStringList(new String[]{"origin"}), EventTracker.toList(new String[]{getFriendCircleTypeSource()}));
        } else if (v.getId() == R.id.iv_avatar) {
            // Opens the source user's page only when a user resolves and the context is an
            // Activity.
            ResponseBean sourceBean = getSourceUser();
            if (sourceBean != null && context instanceof Activity) {
                BusinessBus.post(context, "mainApps/toUserCenter", sourceBean.id, "简友圈_全部");
            }
        } else if (v.getId() == R.id.tv_comment) {
            // Commenting is delegated to the presenter and also requires an Activity context.
            if (context instanceof Activity) {
                presenter.commentArticle(context, article);
            }
        } else if (v.getId() == R.id.tv_jsd_data) {
            // 跳转页面
            UrlRouter.openUrl(context, ApiUrls.articlePageOne);
        } else if (v.getId() == R.id.iv_like) {
            // The presenter sends the like request and the callback updates the UI. The new state
            // is the inverse of the local flag, not something read from the response.
            this.presenter.loveArticle(article, new ResultCallback<LikeArticleRB>() {
                @Override
                public void success(LikeArticleRB likeArticleRB) {
                    // 这里改变按钮点击状态
                    boolean likeStateChanged = !article.isLiked();
                    // Example: liked with 5 likes becomes unliked with 4; unliking at 0 is clamped
                    // so the count stays 0.
                    article.setIsLiked(likeStateChanged);
                    int likesCount = article.getLikesCount();
                    if (likeStateChanged) {
                        likesCount++;
                    } else {
                        likesCount--;
                        if (likesCount < 0) {
                            likesCount = 0;
                        }
                    }
                    article.setLikesCount(likesCount);
                    // Mirrors the colour rule in bindData, using the same gray700 value held in
                    // typedValue for the unliked state.
                    likeView.setTextColor(
                            likeStateChanged ?
                                    context.getResources().getColor(R.color.red_ea6f5a)
                                    : context.getResources().getColor(typedValue.resourceId)

                    );
                    likeView.setText(likesCount == 0 ? context.getString(R.string.action_praise) : ParseUtil2.integerToString(likesCount));
                    likeView.setSelected(likeStateChanged);

                    // The energy-cost dialog appears only when a like was added, never on removal.
                    if (likeStateChanged) {
                        LikeEnergyCostDialog.Companion.showCostEnergyDialog(context, 1001, likeArticleRB);
                    }
                }

                @Override
                public void fail(LikeArticleRB likeArticleRB) {
                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stores the listener that bindData passes to the close icon; call it before bindData for it
     * to apply to that bind.
     */
    public void setNotifyRemoveFlowItemListener(IRemovedItemListener removedItemListener) {
        this.removedItemListener = removedItemListener;
    }

    /**
     * Reapplies theme colours, drawables and backgrounds. Each view is looked up again and skipped
     * when absent. One scratch TypedValue is reused, so each resolveAttribute result is read
     * before the next call overwrites it.
     */
    public void applyTheme(@NonNull TypedValue tv) {
        Resources.Theme theme = context.getTheme();
        // Local scratch value; it shadows the field so the gray700 value kept for the like colour
        // is not overwritten.
        TypedValue typedValue = new TypedValue();

        // These locals shadow the cached fields of the same names and are found again by id.
        LinearLayout rootLayout = findViewById(R.id.ll_root);
        if (rootLayout != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rootLayout.setBackgroundResource(typedValue.resourceId);
        }

        TextView nicknameView = findViewById(R.id.tv_nickname);
        if (nicknameView != null) {
            theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
            nicknameView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView timeView = findViewById(R.id.tv_time);
        if (timeView != null) {
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            timeView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView titleView = findViewById(R.id.tv_title);
        // The title and description take the root's selected state so their colour state lists can
        // show the read colour.
        if (titleView != null && rootLayout != null) {
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
            titleView.setSelected(rootLayout.isSelected());
            titleView.setTextColor(context.getResources().getColorStateList(typedValue.resourceId));
        }

        TextView descView = findViewById(R.id.tv_desc);
        if (descView != null && rootLayout != null) {
            theme.resolveAttribute(R.attr.gray700, typedValue, true);
            descView.setSelected(rootLayout.isSelected());
            descView.setTextColor(context.getResources().getColorStateList(typedValue.resourceId));
        }

        TextView commentView = findViewById(R.id.tv_comment);
        if (commentView != null) {
            theme.resolveAttribute(R.attr.gray700, typedValue, true);
            commentView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            // The comment icon is set as the left compound drawable from the themed attribute.
            theme.resolveAttribute(R.attr.icon_post_list_comment, typedValue, true);
            commentView.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
        }

        TextView likeView = findViewById(R.id.tv_like);
        if (likeView != null) {
            theme.resolveAttribute(R.attr.gray700, typedValue, true);
            likeView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            theme.resolveAttribute(R.attr.icon_post_list_like, typedValue, true);
            likeView.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
        }

        TextView audioView = findViewById(R.id.tv_audio);
        if (audioView != null) {
            theme.resolveAttribute(R.attr.gray400, typedValue, true);
            audioView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        View line = findViewById(R.id.bottom_line);
        if (line != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            line.setBackgroundResource(typedValue.resourceId);
        }

        // 会员品牌信息

        if (memberTitleView != null) {
            // The member card views use the cached fields; they were set in initViews, so these
            // checks pass whenever the layout defines those ids.
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            memberTitleView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        if (memberDescView != null) {
            theme.resolveAttribute(R.attr.gray550, typedValue, true);
            memberDescView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        if (memberRoot != null) {
            theme.resolveAttribute(R.attr.bg_flow_novel, typedValue, true);
            memberRoot.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Finds the user shown by the avatar: the single source for create events, otherwise the first
     * source only when its type is "User". It returns null when the feed or its sources list is
     * missing, even for a create event.
     */
    private UserRB getSourceUser() {
        if (flow == null || flow.getFlowObject() == null || flow.getFlowObject().getFriendCircleFeed() == null)
            return null;
        FlowFeed friendCircleFeed = flow.getFlowObject().getFriendCircleFeed();
        // An empty sources list is allowed here; the else branch below handles it by yielding
        // null.
        if (friendCircleFeed.getSources() == null) return null;

        // For create events the user comes from getSource, which is not null-checked here.
        if ("create".equals(eventType)) {
            return friendCircleFeed.getSource().getObject();
        } else {
            // Only the first source is used, matching the avatar that bindData shows for
            // multi-user events.
            FlowFeed.SourcesBean sourcesBean = friendCircleFeed.getSources().isEmpty() ? null : friendCircleFeed.getSources().get(0);
            if (sourcesBean != null && sourcesBean.getObject() != null && "User".equals(sourcesBean.getType())) {
                UserRB objectBean = sourcesBean.getObject();
                if (objectBean != null) return objectBean;
            }
        }
        return null;
    }
}
