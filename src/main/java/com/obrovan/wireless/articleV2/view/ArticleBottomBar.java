/*
 * Runs the article page's bottom action bar: gift, comment count, like, share and write-comment
 * buttons, all routed through this object's own click, long-click and touch handlers. The host
 * activity and an ArticleDetailView presenter, attached through setPresenter, supply the article;
 * showArticleDetail and bindArticle push that data into the views, and taps call back into the
 * presenter for likes, gifts and energy points. Sharing goes through shareTo, which either opens a
 * ShareDialog or shares straight to one channel, while prepareShare pulls HTML and cover images
 * over the page's JS bridge before capturing or sharing. The like-guide popup's shown and
 * dismissed state is stored as JSON in settings preferences between visits.
 */
package com.obrovan.wireless.articleV2.view;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.EnergyPointModel;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.LikeGuideModel;
import com.sybevik.jianshu.core.http.models.PaidBooksShareUUIDResp;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.article.ArticleContentParamModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jspay.pay.RemainGiftDialog;
import com.sybevik.jianshu.jspay.reward.ShareGiftDialog;
import com.obrovan.article.R;
import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.utils.PopupUtils;
import com.obrovan.jshulib.widget.comment.ExposureTracker;
import com.obrovan.jshulib.widget.like.dialog.ArticleLikeInteractionDialog;
import com.obrovan.jshulib.widget.like.dialog.BaseLikeInteractionDialog;
import com.obrovan.jshulib.widget.like.dialog.LikeEnergyOperator;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.obrovan.wireless.articleV2.detail.ArticleDetailView;
import com.obrovan.wireless.articleV2.detail.ArticleLikeView;
import com.obrovan.wireless.articleV2.jsbrige.ArticleJsBridgeCallback;
import com.obrovan.wireless.articleV2.share.CallShareArticleManager;
import com.obrovan.wireless.articleV2.share.sharecontent.ArticleShareContent;
import com.obrovan.wireless.articleV2.share.widget.ShareArticleCaptureDialog;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.HandpickPushTracker;
import com.obrovan.wireless.tracker.QianEventReporter;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsPrefs;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * 带有theme的底部状态栏
 *
 */
public class ArticleBottomBar implements ArticleLikeView, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * 是否正在进行分享中的标记
     */
    private boolean shareInProgress = false;
    /**
     * Pixel offset that getVoteUpY subtracts from the vote button's top edge, fixed at 40dp when
     * the bar is created.
     */
    private int bottomOffset = DeviceUiUtils.dpToPx(40);
    /**
     * Last touch position reported by the like-dialog touch filter; onTouch passes it back on the
     * next event as the previous position.
     */
    private float touchX, touchY;
    /**
     * Set by onLongClick and cleared by onClick; while true, trackLike sends no event, so like
     * results that follow a long press are not tracked.
     */
    private boolean isLongClick;
    TextView voteUpView;
    /**
     * Null until setPresenter runs; several methods below use it without a null check and so need
     * it attached first.
     */
    private ArticleDetailView presenter;
    /**
     * Set only in showArticleDetail and handed to the like dialog as its operator data.
     */
    ArticleDetailModel articleModel;
    X5ArticleDetailActivity activity;
    /**
     * Created lazily on the first showProgressDialog call and then reused.
     */
    private CancelableProgressDialog progressDialog;
    private LinearLayout actionRoot;
    private TextView giftView;
    private TextView commentView;
    private TextView shareView;
    private TextView writeCommentView;
    /**
     * Tracks exposure of the article content list; its duration feeds getCommentReadDuration.
     */
    private ExposureTracker commentWidget;
    /**
     * Source label for tracking; wherever it is read, an empty value is replaced by "其他".
     */
    String fromLabel;
    /**
     * Non-null only while the capture-share dialog is open; its close callback sets it back to
     * null.
     */
    ShareArticleCaptureDialog captureDialog;
    /**
     * Most recently built like dialog; onTouch passes it to the touch filter so a press can
     * continue into the dialog.
     */
    ArticleLikeInteractionDialog likeInteractionDialog;


    /**
     * Each view is fetched by a setUnusedAttr(id) call followed by build(), with any theme setters
     * placed between the two; the result is cast to the view type, so each id must belong to a
     * view of that type.
     */
    public ArticleBottomBar(X5ArticleDetailActivity activity, ThemeBinding.Builder builder) {
        this.activity = activity;

        builder.setUnusedAttr(R.id.ll_bottom_action_root);
        builder.setCommonBgBackground();
        actionRoot = (LinearLayout) builder.build();
        builder.setUnusedAttr(R.id.divider_comment);
        builder.setListDividerBackground();
        View divider = (View) builder.build();
        builder.setUnusedAttr(R.id.tv_gift);
        giftView = (TextView) builder.build();
        builder.setUnusedAttr(R.id.tv_comment);
        commentView = (TextView) builder.build();
        builder.setUnusedAttr(R.id.tv_vote_up);
        voteUpView = (TextView) builder.build();
        builder.setUnusedAttr(R.id.tv_share);
        shareView = (TextView) builder.build();
        builder.setUnusedAttr(R.id.tv_write_comment);
        builder.setTextColorAttr(R.attr.gray500);
        builder.setBackgroundAttr(R.attr.shape_rect_gray300_frame);
        writeCommentView = (TextView) builder.build();
        // The vote button takes touch, click and long-click listeners; onLongClick returns true,
        // so a long press does not also fire onClick.
        voteUpView.setOnTouchListener(this);
        giftView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        voteUpView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        writeCommentView.setOnClickListener(this);
        voteUpView.setOnLongClickListener(this);
        // The exposure tracker is bound to the activity's content list here, so the activity must
        // already have that list when the bar is built.
        commentWidget = new ExposureTracker(activity);
        commentWidget.setView(activity.articleContentList);
    }

    /**
     * Only re-requests data while the capture dialog is open; otherwise it does nothing.
     */
    public void refreshShareCapture() {
        if (captureDialog != null) {
            captureDialog.requestData();
        }
    }


    /**
     * Re-enables the vote button that voteArticle disabled while the like request was in flight.
     */
    @Override
    public void refreshLikeView() {
        voteUpView.setEnabled(true);
    }


    /**
     * Does nothing if no progress dialog was ever created.
     */
    @Override
    public void hideProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        this.presenter = (ArticleDetailView) presenter;
    }

    /**
     * The isShowing check keeps repeated calls, such as a second share tap, from showing the same
     * dialog twice.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(getActivity(), false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }



    /**
     * Restarts the comment exposure tracker from a reset state; skipped when there is no tracker.
     */
    public void releaseComment() {
        if (commentWidget != null) {
            commentWidget.resetAndStart();
        }
    }

    /**
     * Hands reward handling to the activity; skipped when there is no activity.
     */
    public void onReward() {
        if (activity == null) {
            return;
        }
        activity.onReward();
    }
    /**
     * Starts the tracker only when the article is commentable; isCommentable2 also returns false
     * while the presenter or detail is missing.
     */
    public void refreshCommentWidget() {
        if (isCommentable2()) {
            commentWidget.startIfVisible();
        }
    }
    /** On resume the bar shows the article's current like, comment and gift state again. */
    public void refreshState() {
        if (presenter != null && presenter.getArticleDetail() != null) {
            bindArticle(presenter.getArticleDetail());
        }
    }

    /** The bar holds no ad of its own (the page's bottom ad is NativeAdManager's), so nothing to refresh. */
    public void refreshAdView() {
    }

    /**
     * Returns 0 when there is no tracker, otherwise the tracker's measured seconds.
     */
    public long getCommentReadDuration() {
        return commentWidget == null ? 0 : commentWidget.getDurationSeconds();
    }

    /**
     * Stops the exposure tracker so no more duration is counted.
     */
    public void clearComment() {
        if (commentWidget != null) {
            commentWidget.stop();
        }
    }


    /**
     * The draft store is picked by the activity's note id: a positive id reads the per-note draft
     * keyed by that id, anything else reads the article draft keyed by the article id string ("0"
     * without a presenter).
     */
    public void clearCommentTarget() {
        String commentCache;

        if (getArticleId() > 0) {
            commentCache = AppPreferences.getCommentContent(getActivity(), ParseUtil.longToString(getArticleId()));
        } else {
            commentCache = AppPreferences.getArticleCommentContent(getActivity(), getArticleIdString());
        }

        // Reset the note id when no comment draft is cached.
        if (TextUtils.isEmpty(commentCache)) {
            activity.setNoteId(-1L);
        }
    }

    /**
     * Channel 0 and a missing presenter are skipped; both reporters run inside one try, and any
     * Throwable is posted on the business bus so tracking never breaks the share flow.
     */
    private void trackShare(int channel) {
        if (presenter == null || channel == 0) return;

        try {
            QianEventReporter.upload(QianEventReporter.QianEventBuilder.shareNote(
                    presenter.getArticleId(),
                    ShareItemFactory.getShareTypeName(channel),
                    "LINK"
            ).build());
            TrackingReporter.reportShareChannel(
                    presenter.getArticleId(),
                    ShareItemFactory.getShareTypeName(channel),
                    TrackingReporter.NOTE_TYPE);
        } catch (Throwable e) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }

    }

    /**
     * Only the purchased paid-serial case changes the share label and icon, and nothing here
     * changes them back; the gift button shows only for paid articles.
     */
    public void bindArticle(ArticleDetailModel articleDetail) {
        if (articleDetail.isPurchasedPaidInPaidSerial()) {
            shareView.setText(getActivity().getString(R.string.invite_friend_to_read));
            shareView.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.icon_redwallet), null, null);
        }

        // 赠送
        if (articleDetail.isPaid()) {
            giftView.setVisibility(View.VISIBLE);
        } else {
            giftView.setVisibility(View.GONE);
        }
        commentView.setEnabled(articleDetail.isCommentable());

        if (articleDetail.isCommentable()) {
            setCommentCount(articleDetail.getCommentsCount());

            // Branch order matters: an unpurchased, sold-out paid serial wins over the generic
            // paid-content block, and only the two disabled branches clear the write box's
            // compound drawables.
            if (articleDetail.isPaidSerial() && !articleDetail.isPurchasedBook() && articleDetail.isBookSoldOut()) {
                writeCommentView.setEnabled(false);
                writeCommentView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                writeCommentView.setText(getActivity().getString(R.string.limit_write_serial_comment_sold_out));
            } else if (articleDetail.isCannotCommentPaidContent()) {
                writeCommentView.setEnabled(false);
                writeCommentView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                writeCommentView.setText(getActivity().getString(R.string.paid_write_comment));
            } else {
                writeCommentView.setEnabled(true);
                writeCommentView.setText(getActivity().getString(R.string.write_something));
            }
        } else {
            // When comments are off, the count is not shown; the button was already disabled by
            // setEnabled above.
            commentView.setText("评论关闭");
        }
    }


    /**
     * Horizontal screen anchor for the like dialog: the button's centre plus 60dp. With the left
     * edge at 900px, width 100 and density 3, this gives 900 + 50 + 180 = 1130.
     */
    public int getVoteUpX() {
        int[] voteLocation = new int[2];
        voteUpView.getLocationOnScreen(voteLocation);
        return voteLocation[0] + voteUpView.getWidth() / 2 + DeviceUiUtils.dpToPx(60);
    }

    /**
     * Vertical screen anchor for the like dialog, 40dp above the button's top; a top of 2000px at
     * density 3 gives 2000 − 120 = 1880.
     */
    public int getVoteUpY() {
        int[] votLocation = new int[2];
        voteUpView.getLocationOnScreen(votLocation);
        return votLocation[1] - bottomOffset;
    }


    /** After a comment is sent (or fails), the write box shows its prompt again. */
    public void resetCommentInput() {
        // Only an enabled box gets the prompt back, so the sold-out or paid-content messages set
        // by bindArticle stay in place.
        if (writeCommentView.isEnabled()) {
            writeCommentView.setText(getActivity().getString(R.string.write_something));
        }
    }

    /**
     * Puts the comment button into the same closed state that bindArticle uses for non-commentable
     * articles.
     */
    public void disableComment() {
        commentView.setText("评论关闭");
        commentView.setEnabled(false);
    }

    @Override
    public X5ArticleDetailActivity getActivity() {
        return activity;
    }


    /**
     * Null-safe check that the presenter and its article detail both exist and the article accepts
     * comments.
     */
    public boolean isCommentable2() {
        return presenter != null && presenter.getArticleDetail() != null && presenter.getArticleDetail().isCommentable();
    }

    /**
     * Logged-out users are sent to login and no event is tracked; otherwise the presenter, which
     * must be set, starts the gift flow.
     */
    public void onGiftClick() {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(getActivity(), "login/callCommonLoginActivity");
            return;
        }
        EventTracker.trackEvent("click_give_note_gift");
        presenter.giveGift();
    }

    /**
     * Returns "0" while no presenter is attached.
     */
    public String getArticleIdString() {
        if (presenter == null) {
            return "0";
        } else {
            return ParseUtil.longToString(presenter.getArticleId());
        }
    }

    /**
     * Disables the vote button until refreshLikeView or updateLikeButton enables it again, so the
     * request cannot be sent twice; does nothing without a presenter.
     */
    public void voteArticle(boolean addEnergy, int point) {
        if (presenter == null) return;
        voteUpView.setEnabled(false);
        presenter.updateLikeState(addEnergy, point);
    }

    /**
     * Needs a presenter. For a purchased paid serial, a share UUID is fetched first and shareTo
     * runs only when that call succeeds; every other article shares at once with an empty UUID.
     */
    public void shareArticle(final int channel) {
        ArticleDetailModel detailModel = presenter.getArticleDetail();

        if (detailModel != null && detailModel.isPurchasedPaidInPaidSerial()) {
            showProgressDialog();
            ApiManager.getInstance().getPaidBooksShareUUID(
                    ParseUtil2.longToString(detailModel.getBook().id),
                    ParseUtil2.longToString(detailModel.getId()),
                    new DefaultHttpCallback<PaidBooksShareUUIDResp>() {
                        @Override
                        public void onSuccess(PaidBooksShareUUIDResp paidBooksShareUUID) {
                            // The UUID becomes part of the ArticleShareContent built in shareTo.
                            String uuid = paidBooksShareUUID.getUuid();
                            shareTo(channel, uuid);
                        }

                        @Override
                        public void onCompleted() {
                            // Runs after success or failure, so the progress dialog shown above is
                            // always closed.
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            // Failure keeps the default callback handling and no share is
                            // attempted.
                            super.onFailure(status, message);
                        }
                    }
            );
        } else {
            shareTo(channel, "");
        }
    }

    /**
     * Returns 0 when there is no tracker, otherwise the tracker's getDurationSeconds value.
     */
    public long getCommentId() {
        if (commentWidget == null) {
            return 0;
        } else {
            return commentWidget.getDurationSeconds();
        }
    }






    /**
     * Needs a presenter with a loaded detail; sets the count from it and enables the comment
     * button.
     */
    public void refreshCommentCount() {
        setCommentCount(presenter.getArticleDetail().getCommentsCount());
        commentView.setEnabled(true);
    }


    /**
     * Stores the model first so a later like dialog has operator data, then fills the like button
     * and the other views, reveals the bar and decides whether to show the like guide.
     */
    @Override
    public void showArticleDetail(ArticleDetailModel articleDetail) {
        articleModel = articleDetail;
        updateLikeButton(articleDetail.getLikesCount(), articleDetail.isLiked());
        bindArticle(articleDetail);
        actionRoot.setVisibility(View.VISIBLE);
        showLikeGuidePopup();
    }


    /**
     * shareInProgress blocks repeat taps; only the capture dialog's close callback in prepareShare
     * clears it.
     */
    public void captureAndShare(ArticleDetailModel model) {
        if (shareInProgress) {
            return;
        }

        shareInProgress = true;
        prepareShare(model, null, true);
    }

    public void showLikeInteraction(final int dialogType, final Pair dialogCoordinateX, final Pair dialogCoordinateY, final int arrowLocationX) {
        // The dialog is built only after energy points arrive; if that request fails, nothing is
        // shown. Type 1001 results go through showLikeResultWithPrompt and type 1002 through
        // showDownvoteResult.
        presenter.requestEnergyPoint((new DefaultHttpCallback<EnergyPointModel>() {
            @Override
            public void onSuccess(EnergyPointModel data) {
                // Kept in a field so onTouch can hand the ongoing gesture to it and
                // getLikeInteractionDialog can return it.
                likeInteractionDialog = (ArticleLikeInteractionDialog) new ArticleLikeInteractionDialog()
                        .setOperatorData(articleModel)
                        .setDialogType(dialogType)
                        .setFromLabel(TextUtils.isEmpty(fromLabel) ? "其他" : fromLabel)
                        .setOnSelectedRequestListener(new Function3<ArticleDetailModel, LikeArticleRB, Boolean, Unit>() {
                            @Override
                            public Unit invoke(ArticleDetailModel articleDetailModel, LikeArticleRB likeArticleRB, Boolean aBoolean) {
                                if (dialogType == 1001) {
                                    showLikeResultWithPrompt(articleDetailModel, likeArticleRB, aBoolean);
                                } else if (dialogType == 1002) {
                                    showDownvoteResult(articleDetailModel, likeArticleRB);
                                }
                                return null;
                            }
                        })
                        .setEnergyPointData(data)
                        .setDialogCoordinateX(dialogCoordinateX)
                        .setDialogCoordinateY(dialogCoordinateY)
                        .setArrowLocationX(arrowLocationX);

                likeInteractionDialog.show(activity);

            }
        }));
    }

    /**
     * For type 1001 the arrow points at the vote button's centre in window coordinates (left 900,
     * width 100 gives 950); any other type, or a missing button, uses a fixed 80dp.
     */
    public int getArrowX(int dialogType) {
        if (dialogType == 1001 && voteUpView != null) {
            int[] voteLocation = new int[2];
            voteUpView.getLocationInWindow(voteLocation);
            return voteLocation[0] + voteUpView.getWidth() / 2;
        } else {
            return DeviceUiUtils.dpToPx(80);
        }
    }

    /**
     * The note id is stored on the activity before launch. A non-positive id sends the article id
     * string as the target, while a positive id sends null and relies on the note id;
     * non-commentable articles only get a toast.
     */
    public void openCommentDialog(final long noteId, final String comment) {
        if (isCommentable2()) {
            EventTracker.trackEvent("click_comment_box");
            activity.setNoteId(noteId);
            CommentDialogActivity.launchForArticle(getActivity(),
                    "底部评论栏",
                    noteId <= 0 ? getArticleIdString() : null, comment, noteId, false);
        } else {
            SafeToast.showShort(getActivity(), "作者已关闭了评论");
        }
    }

    /**
     * Zero and negative counts both show the plain "评论" label instead of a number.
     */
    public void setCommentCount(int count) {
        if (count > 0) {
            commentView.setText(String.valueOf(count));
        } else {
            commentView.setText("评论");
        }
    }


    public ArticleLikeInteractionDialog getLikeInteractionDialog() {
        return likeInteractionDialog;
    }

    /**
     * Sends isAdd and point to the presenter's downvote update; does nothing without a presenter.
     */
    public void submitLike(boolean isAdd, int point) {
        if (presenter == null) return;
        presenter.updateDownvoteState(isAdd, point);
    }

    /**
     * A null model stops here. Otherwise the button is updated first, then the follow guide and
     * tracking run, like reports go out only for a liked state, and the page's JavaScript is told
     * last.
     */
    @Override
    public void showLikeResultWithPrompt(ArticleDetailModel articleDetailModel, LikeArticleRB likeArticleRB, boolean fromImg) {
        if (articleDetailModel == null) return;
        updateLikeButton(articleDetailModel.getLikesCount(), articleDetailModel.isLiked());
        showFollowGuide(articleDetailModel.isLiked());
        trackLike(articleDetailModel, fromImg, articleDetailModel.isLiked() ? "like_note" : "unlike_note");
        if (articleDetailModel.isLiked()) {
            TrackingReporter.reportLikeOnItem(presenter.getArticleId(), TrackingReporter.NOTE_TYPE);
            if (presenter.getArticleDetail() != null)
                HandpickPushTracker.reportLike(presenter.getArticleId(), presenter.getArticleDetail().getSlug());
        }
        likeArticleJs();
    }

    @Override
    public void showDownvoteResult(ArticleDetailModel articleDetailModel, LikeArticleRB likeArticleRB) {
        // The model is read without a null check, and tracking always passes fromImg as true, so
        // the origin is always "底栏".
        dislikeArticleJs();
        trackLike(articleDetailModel, true, "dislike_note");
        if (articleDetailModel.isDownvoted()) {
            TrackingReporter.reportDislike(presenter.getArticleId(), TrackingReporter.NOTE_TYPE);
            if (presenter.getArticleDetail() != null)
                HandpickPushTracker.reportDislike(presenter.getArticleId(), presenter.getArticleDetail().getSlug());
        }
    }

    /**
     * Count 0 shows "赞" and 12 shows "12"; the selected state reflects isLiked, and the button is
     * enabled again after voteArticle disabled it.
     */
    private void updateLikeButton(int count, boolean isLiked) {
        voteUpView.setEnabled(true);
        String ss = "赞";
        if (count > 0) {
            ss = ParseUtil.intToString(count);
        }
        voteUpView.setText(ss);
        voteUpView.setSelected(isLiked);
    }

    private void showFollowGuide(boolean likeOption) {
        boolean isOwnArticle = presenter.isOwnArticle();
        // Only after a like, when the article is not the user's own and the preference allows
        // it. An unsubscribed book takes priority over following the author; with neither case
        // there is no dialog.
        if (likeOption && !isOwnArticle && AppPreferences.isShowFollowAfterLike()) {
            String content, positiveText, negativeText;
            if (activity.getArticleData() != null && activity.getArticleData().getBook() != null
                    && !activity.getArticleData().getBook().is_subscribed()) {
                content = getActivity().getString(R.string.follow_book_guide_by_like);
                positiveText = getActivity().getString(R.string.follow);
                negativeText = getActivity().getString(R.string.qu_xiao);
            } else if (activity.getArticleData() != null && !activity.getArticleData().isFollowingUser()) {
                content = getActivity().getString(R.string.follow_author_guide_by_like);
                positiveText = getActivity().getString(R.string.follow_author);
                negativeText = getActivity().getString(R.string.qu_xiao);
            } else {
                return;
            }

            DialogUtils.showCustomViewDialog(getActivity(),
                    content, R.layout.dialog_checkout,
                    positiveText,
                    negativeText,
                    new DialogUtils.CustomViewCallback() {
                        @Override
                        public void onCustomViewListener(View customView) {
                            // The checkbox starts unchecked; checking it turns the preference off,
                            // so later likes skip this dialog, and unchecking turns it back on.
                            final CheckBox cb = (AppCompatCheckBox) customView.findViewById(R.id.checkbox);
                            cb.setChecked(false);
                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    AppPreferences.setShowFollowAfterLike(!isChecked);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                                }
                            });
                        }
                    }, new DialogUtils.DialogShowCallback() {
                        @Override
                        public void onDialogShowListener(final AlertDialog dialog) {
                            // The positive button checks the article data again at click time
                            // instead of reusing the branch chosen above, then always dismisses
                            // the dialog.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    if (activity.getArticleData() != null && activity.getArticleData().getBook() != null
                                            && !activity.getArticleData().getBook().is_subscribed()) {
                                        EventTracker.trackEvent("subscribe_book_after_like_note_guide");
                                        subscribeNovel();
                                    } else if (activity.getArticleData() != null && !activity.getArticleData().isFollowingUser()) {
                                        openLikeGuide();
                                    }
                                    dialog.dismiss();
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }
                    }, DialogUtils.createEmptyNegativeCallback());
        }
    }

    /**
     * Channel 100 opens the share dialog, and channels 1 and 2 share directly and are tracked; any
     * other channel builds a controller but shares nothing, though the "share" event is still
     * sent.
     */
    private void shareTo(final int channel, String uuid) {
        if (presenter == null || presenter.getArticleDetail() == null) return;

        final ArticleDetailModel model = presenter.getArticleDetail();

        //share
        ArticleShareContent shareContent = new ArticleShareContent(model, uuid);
        final ShareController shareController = new ShareController(getActivity(), shareContent);

        if (channel == 100) {
            showShareDialog(model, shareController);
        } else if (channel == 1 || channel == 2) {
            shareController.shareToChannel(channel);
            trackShare(channel);
        }
        EventTracker.trackEventWithParams("share", AnalysisParams.buildObjParams(presenter.getArticleDetail().getNoteType()));
    }


    /**
     * Asks the activity's action helper to toggle following with a source label; skipped when the
     * activity or helper is missing.
     */
    private void openLikeGuide() {
        if (activity != null && activity.actionHelper != null) {
            activity.actionHelper.toggleFollow("喜欢文章后引导");
        }
    }

    private void subscribeNovel() {
        if (activity != null && activity.actionHelper != null) {
            activity.articlePresenter.toggleSubscribe(false, "subscribe_novel_by_click_bottomview");
        }
    }

    /**
     * The item list depends on the book first: without a book the article's own paid flag picks
     * save items or browser-only items; with a book only the book's paid flag matters.
     */
    private void showShareDialog(final ArticleDetailModel model, final ShareController shareController) {
        List<ShareItem> items;
        if (model.getBook() == null) {
            if (model.isPaid()) {
                items = ShareItemFactory.getArticleSaveItems();
            } else {
                items = ShareItemFactory.getBrowserOnlyItems();
            }
        } else {
            if (model.getBook().isPaid()) {
                items = ShareItemFactory.getFullItems();
            } else {
                items = ShareItemFactory.getBrowserOnlyItems();
            }
        }

        ShareDialog shareDialog = ShareDialog.newInstance();
        shareDialog.setItems(items);
        shareDialog.setShareHandler(shareController);
        // Tracks every channel reported through the dialog's share callback.
        shareDialog.setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare(int channel) {
                trackShare(channel);
            }
        });
        shareDialog.setItemClickListener(new ShareDialog.ItemClickListener() {
            @Override
            public void onShareItemClick(int channel) {
                // Channel 0 goes through prepareShare so the HTML and cover images are loaded into
                // the model before the controller shares to channel 0.
                if (channel == 0) {
                    prepareShare(model, shareController, false);
                    return;
                }

                shareController.shareToChannel(channel);
            }
        });
        shareDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Two JS-bridge calls are chained: the content HTML comes first, then the cover images, and
     * both are written into articleDetail before anything is shared. shareController may be null
     * only when capture is true, as captureAndShare passes it.
     */
    private void prepareShare(final ArticleDetailModel articleDetail, final ShareController shareController, final boolean capture) {
        if (activity == null) return;

        activity.getContentHtml(new ArticleJsBridgeCallback.ValueCallback2<ArticleContentParamModel>() {

            @Override
            public void onValue(ArticleContentParamModel model) {
                // A null model or missing args ends the flow silently, with no capture dialog and
                // no share.
                if (model == null || model.getArgs() == null)
                    return;

                String html = model.getArgs().getHtml();
                Boolean canUseCover = model.getArgs().getCanUseCover();
                articleDetail.setCanUserCover(canUseCover);
                articleDetail.setFree_content(html);

                activity.getCoverImages(new ArticleJsBridgeCallback.ValueCallback2<List<String>>() {
                    @Override
                    public void onValue(List<String> images) {
                        articleDetail.setImageModels(images);
                        if (capture) {
                            // The close callback clears both captureDialog and shareInProgress so
                            // captureAndShare can run again.
                            captureDialog = CallShareArticleManager.Companion.launchFromArticleDialog(activity, articleDetail, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    captureDialog = null;
                                    shareInProgress = false;
                                    return null;
                                }
                            });
                        } else {
                            shareController.shareToChannel(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the source label used by trackLike and the like dialog.
     */
    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }


    /**
     * 是否应该展示喜欢引导
     */
    private boolean shouldShowGuide(LikeGuideModel tip) {
        // Two clicks on the guide hide it for good. After one click that hid it, it shows only
        // once the time limit has passed, and then the type is raised here and stored by the
        // popup's save. In any other state it shows unless it was last shown today.
        if (tip.isClickTwoTimes()) {
            return false;
        } else if (tip.isClickOneTimeAndHide()) {
            if (tip.isExceedTimeLimit()) {
                tip.setType(tip.getType() + 1);
                return true;
            } else {
                return false;
            }
        } else {
            return !DateFormatUtil.isToday(tip.getTime());
        }
    }

    /**
     * Reads the guide state JSON from settings; an empty value yields a fresh LikeGuideModel.
     */
    private LikeGuideModel getLikeGuide() {
        String likeGuide = SettingsPrefs.getString2("like_article_guide_state");
        if (TextUtils.isEmpty(likeGuide)) {
            return new LikeGuideModel(0, 0L);
        }
        return GsonUtil.fromJson5(likeGuide, LikeGuideModel.class);
    }

    /**
     * Moves the guide state on: not yet clicked raises the type by one, clicked once jumps to 3.
     * Then the time is stamped and the JSON saved.
     */
    private void dismissGuide(PopupWindow popupWindow, LikeGuideModel tip) {
        popupWindow.dismiss();
        if (tip.isNotClick()) {
            tip.setType(tip.getType() + 1);
        } else if (tip.isClickOneTime()) {
            tip.setType(3);
        }
        tip.setTime(System.currentTimeMillis());
        SettingsPrefs.setString2("like_article_guide_state", GsonUtil.toJson6(tip));
    }

    /**
     * Measuring is posted to the vote button's queue so it runs after layout and
     * getLocationOnScreen returns real coordinates.
     */
    private void showLikeGuidePopup() {
        if (voteUpView == null) return;
        final LikeGuideModel likeGuide = getLikeGuide();
        if (!shouldShowGuide(likeGuide)) return;
        voteUpView.post(new Runnable() {
            @Override
            public void run() {
                int[] voteLocation = new int[2];
                voteUpView.getLocationOnScreen(voteLocation);
                final int offset = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_105dp);
                View bubbleView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_like_guide, null);
                final PopupWindow popupWindow = PopupUtils.INSTANCE.createWindow(bubbleView, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView ivTriangle = bubbleView.findViewById(R.id.iv_triangle);
                ImageView ivClose = bubbleView.findViewById(R.id.tv_tip_close);
                int leftRightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_10dp);
                // Right margin that puts the arrow under the vote button's centre: screen 1080,
                // left 900, width 100 and margin 30 give 1080 − 900 − 50 − 30 = 100.
                int triMargin = ScreenUtils.getScreenWidth() - voteLocation[0] - voteUpView.getWidth() / 2 - leftRightMargin;
                ((RelativeLayout.LayoutParams) ivTriangle.getLayoutParams()).rightMargin = triMargin;
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dismissGuide(popupWindow, likeGuide);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // The diamond link appears only for logged-in users whose total_fp_amount is 0;
                // its tap opens the missions page and dismisses the guide the same way the close
                // button does.
                if (LoginChecker.isLoggedIn() && UserSessionManager.getInstance().getUser().total_fp_amount == 0L) {
                    TextView tvDiamond = bubbleView.findViewById(R.id.tv_take_diamond);
                    tvDiamond.setVisibility(View.VISIBLE);
                    tvDiamond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            BusinessBus.post(activity, "mainApps/start_h5", ApiUrls.missionsShow);
                            dismissGuide(popupWindow, likeGuide);
                            EventTracker.trackEvent("article_click_0diamond");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    EventTracker.trackEvent("article_display_0diamond");
                }
                // The negative y offset lifts the popup above the button instead of below it; the
                // show time is then saved so the popup is skipped again later today.
                popupWindow.showAsDropDown(voteUpView, 0, -offset);
                likeGuide.setTime(System.currentTimeMillis());
                SettingsPrefs.setString2("like_article_guide_state", GsonUtil.toJson6(likeGuide));
            }
        });
    }

    /**
     * Skipped after a long press. The noteType parameter is filled only for a liked state and read
     * from the presenter's detail, which must then be non-null.
     */
    private void trackLike(ArticleDetailModel articleDetailModel, boolean fromImg, String likeEvent) {
        if (isLongClick) {
            return;
        }

        String pointAmount = null;
        if (articleDetailModel.isLiked()) {
            pointAmount = presenter.getArticleDetail().getNoteType();
        }
        AnalysisParams.ParamsBuilder paramsBuilder = EventTracker.newParamsBuilder();
        paramsBuilder.eventName(likeEvent);
        paramsBuilder.origin(fromImg ? "底栏" : "文章页底部");
        paramsBuilder.noteType(pointAmount);
        paramsBuilder.from(TextUtils.isEmpty(fromLabel) ? "其他" : fromLabel);
        paramsBuilder.send();
    }

    /**
     * Resets isLongClick so tap results are tracked, then routes by view id; the vote button likes
     * with the default energy cost.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        isLongClick = false;

        int id = v.getId();
        if (id == R.id.tv_gift) {
            onGiftClick();
        } else if (id == R.id.tv_reward) {
            onReward();
        } else if (id == R.id.tv_comment) {
            onCommentClick();
        } else if (id == R.id.tv_vote_up) {
            voteArticle(true, LikeEnergyOperator.Companion.getInstance().getCostDefaultEnergyPoint());
        } else if (id == R.id.tv_share) {
            onShareClick();
        } else if (id == R.id.tv_write_comment) {
            onWriteCommentClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Channel 100 makes shareTo open the share dialog; the click is tracked with isCommentOpen as
     * its last argument.
     */
    public void onShareClick() {
        shareArticle(100);
        EventTracker.trackShareClick(getActivity(), "文章页评论条", fromLabel, isCommentOpen());
    }

    /**
     * Calls the page's "dislikeArticle" function with no arguments; skipped when the activity or
     * bridge is missing.
     */
    private void dislikeArticleJs() {
        if (activity == null || activity.jsBridge == null) {
            return;
        }

        activity.jsBridge.callJavascript("dislikeArticle", null);
    }

    /**
     * 底部评论按钮被点击了
     */
    public void onCommentClick() {
        if (activity == null) {
            return;
        }

        activity.scrollToSavedPosition();
        refreshCommentWidget();
    }

    /**
     * Calls the page's "likeArticle" function with no arguments; skipped when the activity or
     * bridge is missing.
     */
    private void likeArticleJs() {
        if (activity == null || activity.jsBridge == null) {
            return;
        }

        activity.jsBridge.callJavascript("likeArticle", null);
    }

    private boolean isCommentOpen() {
        return activity != null
                && activity.articlePresenter != null
                && activity.articlePresenter.isOwnArticle();
    }

    /**
     * Logged-out users go to the "login/start_login" route. A non-positive note id is set to 0 and
     * loads the article-level draft; a positive id loads that note's draft. The draft then
     * pre-fills the dialog.
     */
    public void onWriteCommentClick() {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(getActivity(), "login/start_login");
            return;
        }

        long noteId = getArticleId();
        String comment;
        if (noteId <= 0) {
            comment = AppPreferences.getArticleCommentContent(getActivity(), getArticleIdString());
            noteId = 0L;
        } else {
            comment = AppPreferences.getCommentContent(getActivity(), String.valueOf(noteId));
        }

        this.openCommentDialog(noteId, comment);
    }

    /**
     * Returns the activity's current note id, not the presenter's article id; the activity must be
     * non-null.
     */
    private long getArticleId() {
        return activity.getNoteId();
    }


    /**
     * Sets the long-press flag and opens the like dialog anchored at the vote button; returning
     * true consumes the press so onClick does not run.
     */
    @Override
    public boolean onLongClick(View v) {
        isLongClick = true;

        int id = v.getId();
        if (id == R.id.tv_vote_up) {
            showLikeInteraction(1001,
                    new Pair<>(2004, getVoteUpX()),
                    new Pair<>(2005, getVoteUpY()),
                    getArrowX(1001)
            );
        }
        return true;
    }

    /**
     * The static filter decides whether the event is consumed, using the current like dialog; its
     * callback stores the latest position, which the next call passes back in.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return BaseLikeInteractionDialog.Companion.filterTouchEvent(event, activity, likeInteractionDialog, new Function1<Pair<Float, Float>, Unit>() {
            @Override
            public Unit invoke(Pair<Float, Float> pair) {
                touchX = pair.getFirst();
                touchY = pair.getSecond();
                return null;
            }
        }, new Pair<>(touchX, touchY));
    }

    @Override
    public void showRemainGifts(final List<RemainGiftRespModel> gifts) {
        // A non-empty list opens a picker where choosing a gift opens the share-gift dialog and
        // closes the picker, while its buy option calls buyGift; a null or empty list goes
        // straight to buyGift.
        if (gifts != null && gifts.size() > 0) {
            final RemainGiftDialog dialog = RemainGiftDialog.newInstance();
            dialog.setGifts(gifts);
            dialog.setGiftListener(new RemainGiftDialog.GiftListener() {
                @Override
                public void onGiftClick(RemainGiftRespModel remainGift) {
                    ShareGiftDialog.newInstanceWithGift(presenter.getArticleDetail(), remainGift).show(getActivity());
                    dialog.dismiss();
                }
            });
            dialog.setBuyListener(new RemainGiftDialog.BuyListener() {
                @Override
                public void onBuy() {
                    buyGift();
                }
            });
            dialog.show(getActivity());

        } else {
            buyGift();
        }
    }

    /**
     * Needs a presenter with a loaded detail, since the retail price is read from it; skipped only
     * when the activity is missing.
     */
    private void buyGift() {
        if (activity != null) {
            activity.getBuyManager().buyArticleGift(presenter.getArticleId(), presenter.getArticleDetail().getRetail_price());
        }
    }
}
