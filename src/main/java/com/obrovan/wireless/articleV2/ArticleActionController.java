/*
 * Handles user actions on an article detail page: following or unfollowing the author, blocking a
 * user, loading reprint settings, reporting a note and making a note private. The constructor
 * takes an ArticleStatusView that must also be an X5ArticleDetailActivity. That one object both
 * updates status widgets and shows progress and binds request lifetimes. setArticle must be called
 * before toggleFollow, getFollowState and loadReprint, which read the stored ArticleDetailModel;
 * toggleFollow simply returns while it is null. Results come back through callbacks that update
 * the view and fire tracking events.
 */
package com.obrovan.wireless.articleV2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.editor.ReprinttableModel;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.article.R;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.jshulib.utils.ArticleUtils;
import com.obrovan.jshulib.utils.NoteTrackUtils;
import com.obrovan.wireless.articleV2.detail.ArticleStatusView;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.HandpickPushTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.ParseUtil;

public class ArticleActionController {

    private Context context;
    private ArticleStatusView view;

    private ArticleDetailModel article;
    private X5ArticleDetailActivity activity;

    public ArticleActionController(Context context, ArticleStatusView view) {
        this.context = context;
        this.view = view;
        // The cast throws ClassCastException if the view is not an X5ArticleDetailActivity. The
        // activity reference is needed for setFollowingUser, the large progress and
        // bindUntilDestroy.
        this.activity = (X5ArticleDetailActivity) view;
    }

    public void toggleFollow(final String trackSource) {
        if (article == null) {
            return;
        }
        // The state is captured before the request so both callbacks work from the same value.
        // Success stores its inverse; failure reports the old state back to the view with a false
        // success flag.
        final boolean isFollowing = article.isFollowingUser();
        ResponseSubscriber<ResponseBean> subscriber = new ResponseSubscriber<ResponseBean>() {
            @Override
            public void onFailure(int httpStatus, String message) {
                super.onFailure(httpStatus, message);
                view.updateStatus(false, isFollowing);
            }

            @Override
            public void onSuccess(ResponseBean result) {
                super.onSuccess(result);
                // Model, activity and view all get the new state so later toggles and the page
                // agree. For example, isFollowing false becomes true everywhere, and the follow
                // event and both trackers report true.
                article.setIsFollowingUser(!isFollowing);
                activity.setFollowingUser(!isFollowing);
                view.updateStatus(true, !isFollowing);
                postFollowEvent(!isFollowing, article.getUser().getId());
                EventTracker.trackFollowUser(AppContext.getContext(), trackSource, !isFollowing);
                EventTracker.trackUserSubscription(AppContext.getContext(), article.getUser().getId(), !isFollowing);
            }
        };
        // The author id becomes a string by concatenation with an empty string; the second
        // argument is the requested new state.
        ApiManager.getInstance().setTopNote("" + article.getUser().getId(), !isFollowing, subscriber);

        // Follow reports go out as soon as the request is sent, before the server answers, and
        // only for a new follow, never for an unfollow.
        if (!isFollowing) {
            TrackingReporter.reportFollow(article.getId(), article.getUser().getId(), TrackingReporter.NOTE_TYPE);
            HandpickPushTracker.reportFollow(article.getId(), article.getSlug(), article.getUser().getId());
        }
    }

    public void setArticle(ArticleDetailModel articleDetailModel) {
        this.article = articleDetailModel;
    }

    /**
     * Encodes the relationship as 3 when reader and author follow each other, and 2 when only the
     * reader follows the author. It returns 1 otherwise, including when only the author follows
     * the reader. article must already be set.
     */
    public int getFollowState() {
        if (article.isFollowingUser() && article.isFollowedByUser()) {
            return 3;
        } else if(article.isFollowingUser()) {
            return 2;
        } else {
            return 1;
        }
    }

    public void showArticleDialog(Activity activity, boolean isAuthor, long authorId, ArticleUtils.ArticleCallback articleCallback) {
        ArticleUtils.showArticleDialog(activity, isAuthor, authorId, articleCallback);
    }

    public void blockUser(Activity activity, long targetUserId) {
        // Made non-cancelable so it stays up for the whole request; onCompleted dismisses it.
        final CancelableProgressDialog progressDialog = new CancelableProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiManager.getResponseBean(String.valueOf(targetUserId), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int httpStatus, String message) {
                super.onFailure(httpStatus, message);
                // Failure hides the status area and success shows it.
                view.setStatusVisible(false);
            }

            @Override
            public void onSuccess(ResponseBean result) {
                view.setStatusVisible(true);
            }
        });
    }

    /**
     * Shows a large progress, asks for the article's reprint permissions and passes the
     * ReprinttableModel to the caller's callback. bindUntilDestroy ties the subscription to the
     * activity's lifetime. On error the progress is dismissed and the base observer handles it;
     * the caller's callback is not told.
     */
    public void loadReprint(final DefaultHttpCallback<Object> callback) {
        activity.showLargeProgress();
        HttpClientManager.getApiService().getReprintable(article.getId())
                .compose(HttpClientManager.wrapResponse())
                .compose(activity.bindUntilDestroy())
                .subscribe(new BaseResponseObserver<ReprinttableModel>() {
                    @Override
                    public void onSuccess(ReprinttableModel reprinttableModel) {
                        activity.dismissLargeProgress();
                        callback.onSuccess(reprinttableModel);
                    }

                    @Override
                    public void onError(int code, String message, List<com.sybevik.jianshu.core.http.error.Error> errors) {
                        activity.dismissLargeProgress();
                        super.onError(code, message, errors);
                    }
                });
    }

    public void report(final String noteId) {
        // Guests are sent to login instead of seeing the report dialog.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/start_login");
        } else {
            final ReportDialog dialog = new ReportDialog(context);
            dialog.setReportListener(new ReportDialog.OnSubmitListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The dialog's reason code is turned into its string form and submitted with
                    // the free text the user typed.
                    String reportType = NoteTrackUtils.reportTypeToString(dialog.getReportType());
                    String descriptor = dialog.getContent();
                    reportContent(reportType, descriptor, noteId);
                    EventTracker.trackEventAndLog(context, "report_note");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            dialog.show();
        }
    }

    public void setNotePrivate(Activity activity, final String noteId) {
        final CancelableProgressDialog progressDialog = new CancelableProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The progress dialog is dismissed in onCompleted whatever the outcome. The tracking event
        // below is logged as soon as the request is sent, not after it succeeds.
        ApiManager.getInstance().getUpdatedNote(noteId, new DefaultHttpCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote result) {
                if (result != null) {
                    // The note list is told the note went private only when the server reports it
                    // as not shared. The success toast appears for any non-null result.
                    if (!result.shared) {
                        EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_PRIVATE_FROM_NOTE_LIST));
                    }
                    SafeToast.showShort(context, context.getString(R.string.set_to_private_success));
                }
            }

            @Override
            public void onCompleted() {
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int httpStatus, String message) {
                super.onFailure(httpStatus, message);
            }
        });
        EventTracker.trackEventAndLog(activity, "set_note_private");
    }

    private void reportContent(String reportReason, String descriptor, String id) {
        // The note id is parsed with parseLongOrZero, so a non-numeric id is sent as 0. The
        // content type is fixed to "note", and on success the server's message is shown as a
        // toast.
        ApiManager.getInstance().submitAbuseReport(ParseUtil.parseLongOrZero(id), reportReason, "note", descriptor, 0, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean result) {
                if (result != null) {
                    SafeToast.showShort(context, result.message);
                }
            }
        });
    }
}
