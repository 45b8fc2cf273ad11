/*
 * Renders a follow toggle for one collection and sends a follow or unfollow request when it is
 * clicked. setCollection binds a collection model, a push-dialog flag and a listener, then draws
 * the followed state and a spinner driven by the model's local_isProcessing flag. Once the user is
 * logged in, a click sets that flag, shows the spinner and calls followCollection or
 * unfollowCollection. The callback updates the captured model and passes the result to
 * onRequestSucceeded or onRequestFailed. Those compare ids with the collection bound now: on a
 * match they redraw this view, otherwise they hand the model to the listener, so a rebound button
 * never shows another collection's result.
 */
package com.sybevik.jianshu.ui.articleV2.widgets;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.manager.LoginChecker;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.widget.dialogs.EnableSomethingPushDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jianshu.foundation.util.AppPreferences;

@Deprecated
public class FollowCollectionButton extends FrameLayout {
    private final Context context;
    private final TextView followText;
    private final CircularProgressBar loadingBar;
    /**
     * The bound model; this class writes its is_subscribed and local_isProcessing fields, so the
     * object the caller passed in reflects each request's outcome.
     */
    private Collection collection;
    /**
     * When true, a successful follow may offer to turn on push updates for that collection.
     */
    private boolean showPushDialog;
    private OnCollectionChangedListener changeListener;

    public FollowCollectionButton(@NonNull Context context) {
        this(context, null);
    }

    public FollowCollectionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowCollectionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.widget_follow_collection_button, this);
        followText = (TextView) view.findViewById(R.id.text_follow);
        loadingBar = (CircularProgressBar) view.findViewById(R.id.loading);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });
    }

    /**
     * May be called again with another collection while a request for the previous one is running;
     * a null collection leaves the current text and spinner unchanged.
     */
    public void setCollection(Collection collection, boolean showPushDialog, OnCollectionChangedListener changeListener) {
        this.collection = collection;
        this.showPushDialog = showPushDialog;
        this.changeListener = changeListener;

        if (this.collection != null) {
            setTextAndBackground(this.collection.is_subscribed);
            setProcessing(this.collection.local_isProcessing);
        }
    }

    private void setTextAndBackground(boolean isFollowed) {
        if (isFollowed) {
            followText.setText(R.string.yi_guan_zhu);
            followText.setCompoundDrawablesWithIntrinsicBounds(com.sybevik.jianshu.R.drawable.icon_follow, 0, 0, 0);
            setSelected(true);
        } else {
            followText.setText(R.string.follow);
            followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setSelected(false);
        }
    }

    private void setProcessing(boolean processing) {
        loadingBar.setVisibility(processing ? VISIBLE : GONE);
    }

    private void onFollowClick() {
        // Tapping before any collection is bound does nothing.
        if (collection == null) return;
        if (!LoginChecker.isLoggedIn()) {
            // Requires the context to be an Activity; the user is sent to log in and this click is
            // otherwise dropped.
            LoginActivity.launch((Activity) context, 1);
            return;
        }
        // Because the flag lives on the model, a second tap while a request for the same
        // collection object is pending is ignored.
        if (collection.local_isProcessing) return;
        collection.local_isProcessing = true;
        setProcessing(true);
        if (collection.is_subscribed) {
            unsubscribe(collection);
        } else {
            subscribe(collection);
        }
    }

    private void subscribe(@NonNull final Collection currCollection) {
        // currCollection is captured instead of reading the field inside the callback, because the
        // field may point to a different collection by the time the response arrives.
        CommentApi.getInstance().followCollection(String.valueOf(currCollection.id), new SimpleCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((ResponseBean) o);
            }

            public void handleResponse(ResponseBean model) {
                // The model and view are updated only while the hosting Activity is not finishing;
                // the analytics event below is recorded either way.
                if (isHostAlive()) {
                    currCollection.is_subscribed = true;
                    onRequestSucceeded(currCollection);
                    if (showPushDialog) {
                        promptEnablePush(currCollection.id);
                    }
                }
                Analytics.trackCollectionFollow(context, "文章入选专题列表", true);
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                onRequestFailed(currCollection);
            }
        });
    }

    private void unsubscribe(final Collection currCollection) {
        CommentApi.getInstance().unfollowCollection(String.valueOf(currCollection.id), new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((ResponseBean) o);
            }

            public void handleResponse(ResponseBean model) {
                if (isHostAlive()) {
                    currCollection.is_subscribed = false;
                    onRequestSucceeded(currCollection);
                }
                Analytics.trackCollectionFollow(context, "文章入选专题列表", false);
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                if (isHostAlive()) {
                    onRequestFailed(currCollection);
                }
            }
        });
    }

    private void onRequestSucceeded(Collection changedCollection) {
        changedCollection.local_isProcessing = false;
        if (isSameCollection(changedCollection.id)) {
            // collection can be a different object with the same id, so the new state is copied
            // onto it rather than relying on changedCollection being the same reference.
            collection.is_subscribed = changedCollection.is_subscribed;
            collection.local_isProcessing = false;
            setTextAndBackground(changedCollection.is_subscribed);
            setProcessing(changedCollection.local_isProcessing);
        } else if (changeListener != null) {
            changeListener.onCollectionChanged(changedCollection);
        }
    }

    private void onRequestFailed(Collection currCollection) {
        // Clearing the flag lets the user try again; is_subscribed is left as it was, so the
        // button keeps its previous state.
        currCollection.local_isProcessing = false;
        if (isSameCollection(currCollection.id)) {
            setProcessing(false);
        } else if (changeListener != null) {
            changeListener.onCollectionChanged(currCollection);
        }
    }

    private void promptEnablePush(final long collectionId) {
        // The dialog is offered only while the button is attached to a window, and only when
        // notifications are enabled but push is not yet on.
        if (ViewCompat.isAttachedToWindow(this)) {
            if (AppPreferences.isNotificationEnabled(getContext()) && !AppPreferences.isPushEnabled(getContext())) {
                EnableSomethingPushDialog dialog = new EnableSomethingPushDialog(getContext());
                dialog.setOnEnablePushListener(new EnableSomethingPushDialog.OnEnablePushListener() {
                    @Override
                    public void onEnablePush() {
                        enablePush(collectionId);
                    }
                });
                dialog.show();
            }
        }
    }

    private void enablePush(long collectionId) {
        CommentApi.getInstance().setCollectionPush(String.valueOf(collectionId), true, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((ResponseBean) o);
            }

            public void handleResponse(ResponseBean model) {
                // A null response falls back to a fixed confirmation message; otherwise the
                // server's message is shown.
                String tip = (model == null) ? "已打开推送更新" : model.message;
                ToastUtils.show(context, tip, Toast.LENGTH_SHORT);
            }
        });
    }

    private boolean isSameCollection(long id) {
        return (collection != null && collection.id == id);
    }

    private boolean isHostAlive() {
        // Returns false when the context is not an Activity, which also stops successful results
        // from being applied to the model and view.
        return getContext() instanceof Activity && !(((Activity) getContext()).isFinishing());
    }

    public interface OnCollectionChangedListener {
        void onCollectionChanged(Collection changedCollection);
    }
}
