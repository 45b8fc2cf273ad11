/*
 * A follow/unfollow toggle for one collection, reusable in list rows by calling bind with the
 * row's model. A click runs toggleSubscription, which requires login. It then marks the model's
 * local_isProcessing to block repeat taps, shows a spinner and sends the matching request. The
 * callbacks write the new state back and redraw the button only if it is still bound to the same
 * collection id. Otherwise they hand the model to CollectionChangeListener so the owner can
 * rebind. After a successful follow, a push-reminder dialog may be offered that turns on update
 * pushes for that collection.
 */
package com.obrovan.wireless.articleV2.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.article.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.SettingsUtil;

/**
 * 关注专题按钮，可以用在专题列表，调用对应的bind函数即可
 */

@Deprecated
public class FollowCollectionButton extends FrameLayout {

    private final Context context;
    private final CircularProgressBar progressBar;
    private final TextView followText;
    private Collection collection;
    /**
     * When true, a successful follow may open the push reminder dialog.
     */
    private boolean notifyCollectionList;
    private CollectionChangeListener changeListener;

    public FollowCollectionButton(Context context) {
        this(context, null);
    }

    public FollowCollectionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowCollectionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.widget_follow_collection_button, this);
        followText = (TextView) rootView.findViewById(R.id.text_follow);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.loading);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscription();
            }
        });
    }

    /**
     * 绑定专题
     *
     * @param collection        专题
     * @param notifyCollections 关注成功后是否弹出推送提示
     * @param changeListener    关注状态改变监听器
     */
    public void bind(Collection collection, boolean notifyCollections, CollectionChangeListener changeListener) {
        this.collection = collection;
        notifyCollectionList = notifyCollections;
        this.changeListener = changeListener;
        // Binding null leaves the previous text and spinner in place, and clicks then do nothing.
        if (collection != null) {
            setTextAndBackground(collection.is_subscribed);
            // The spinner state comes from the model, so a row rebound while its request is
            // pending still shows progress.
            setProcessing(this.collection.local_isProcessing);
        }
    }

    private void showPushDialog(final long collectionId) {
        // A detached button shows no dialog.
        if (!ViewCompat.isAttachedToWindow(this)) return;
        // The dialog is shown only when reminders are enabled and not muted in settings. Push
        // updates are turned on only after the dialog reports onFinished.
        if (SettingsUtil.isPushReminderEnabled(this.getContext()) && !SettingsUtil.isPushReminderMuted(this.getContext())) {
            PushReminderDialog pushReminderDialog = new PushReminderDialog(this.getContext());
            pushReminderDialog.setListener(new PushReminderDialog.Callback2() {
                @Override
                public void onFinished() {
                    enablePushUpdates(collectionId);
                }
            });
            pushReminderDialog.show();
        }
    }

    /**
     * 关注或取消关注专题
     */
    private void toggleSubscription() {
        if (collection == null) {
            return;
        }

        // Logged-out users are sent to login, and no request is made.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/start_login");
            return;
        }
        // The flag lives on the Collection, not on the view. It survives view recycling and blocks
        // a second request for the same model until a callback clears it.
        if (collection.local_isProcessing) return;
        collection.local_isProcessing = true;
        setProcessing(true);
        if (collection.is_subscribed) {
            unfollowCollection(collection);
        } else {
            followCollection(collection);
        }
    }

    private void setTextAndBackground(boolean followed) {
        if (followed) {
            followText.setText(R.string.has_follow);
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow, 0, 0, 0);
            setSelected(true);
        } else {
            followText.setText(R.string.follow);
            followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setSelected(false);
        }
    }

    /**
     * 改变进度条显示状态
     */
    private void setProcessing(boolean showProgress) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * 本地处理完毕，通知服务器处理
     */
    private void followCollection(@NonNull final Collection collection) {
        // On success the model is marked subscribed only while the activity is alive. The tracking
        // event is sent either way.
        ApiManager.getInstance().deleteNote(String.valueOf(collection.id), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                // Failure clears the processing flag and either hides the spinner or notifies the
                // listener. The subscription state itself is not changed.
                onRequestFailed(collection);
            }

            @Override
            public void onSuccess(ResponseBean data) {
                if (isActivityAlive()) {
                    collection.is_subscribed = true;
                    onRequestSucceeded(collection);
                    //关注成功，弹出是否推送通知
                    if (notifyCollectionList) {
                        showPushDialog(collection.id);
                    }
                }
                //加入专题成功埋点
                EventTracker.trackCollectionSubscription(context, "文章入选专题列表", true);
            }
        });
    }

    /**
     * 本地处理完毕，通知服务器处理
     */
    private void unfollowCollection(final Collection collection) {
        ApiManager.getInstance().unsetNoteStatus(String.valueOf(collection.id), new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                // Failure here is handled only while the activity is alive.
                if (isActivityAlive()) {
                    onRequestFailed(collection);
                }
            }

            @Override
            public void onSuccess(ResponseBean data) {
                if (isActivityAlive()) {
                    collection.is_subscribed = false;
                    onRequestSucceeded(collection);
                }
                // 取消专题成功埋点
                EventTracker.trackCollectionSubscription(context, "文章入选专题列表", false);
            }
        });
    }

    private void onRequestFailed(Collection collection) {
        collection.local_isProcessing = false;
        // If the button still shows this id, only the spinner is hidden. Otherwise the listener
        // lets the owner redraw the row that now holds the model.
        if (isSameCollection(collection.id)) {
            setProcessing(false);
        } else if (changeListener != null) {
            changeListener.onCollectionChanged(collection);
        }
    }

    private void onRequestSucceeded(Collection collection) {
        collection.local_isProcessing = false;
        if (isSameCollection(collection.id)) {
            // The bound object may be a different instance with the same id, so the new state is
            // copied onto it before redrawing.
            this.collection.is_subscribed = collection.is_subscribed;
            this.collection.local_isProcessing = false;
            setTextAndBackground(collection.is_subscribed);
            setProcessing(collection.local_isProcessing);
        } else if (changeListener != null) {
            changeListener.onCollectionChanged(collection);
        }
    }

    private void enablePushUpdates(long collectionId) {
        // Turns on push updates. The toast shows the server's message, or a default text when the
        // response is null.
        ApiManager.getInstance().setCollection(String.valueOf(collectionId), true, (HttpCallback) new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                String message = data == null ? "已打开推送更新" : data.message;
                SafeToast.showShort(context, message);
            }
        });
    }

    private boolean isActivityAlive() {
        // Returns false for a context that is not an Activity as well as for a finishing one. In
        // either case success results are not applied to the model.
        return getContext() instanceof Activity && !((Activity) getContext()).isFinishing();
    }

    private boolean isSameCollection(long responseCollectionId) {
        // Compares by id, so the check holds across separate Collection instances of the same
        // collection.
        return collection != null && collection.id == responseCollectionId;
    }

    /**
     * Called when a response arrives for a collection this button no longer displays.
     */
    public interface CollectionChangeListener {
        void onCollectionChanged(Collection collection);
    }
}
