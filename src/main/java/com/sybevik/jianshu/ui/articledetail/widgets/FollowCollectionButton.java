/*
 * A follow/unfollow toggle for one Collection. bind() stores the collection, a push-dialog flag
 * and a listener, then draws the label, icon, selected state and spinner from the collection's
 * is_subscribed and local_isProcessing fields. A click runs toggleSubscription, which requires
 * login, marks the collection as processing and calls the API's follow or unfollow. Each callback
 * updates the collection object captured when the request started. It then redraws this view only
 * if the bound collection has the same id; otherwise it passes the object to the listener, so a
 * view rebound in the meantime never shows another collection's result.
 */
package com.sybevik.jianshu.ui.articledetail.widgets;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.widget.dialogs.EnableSomethingPushDialog;
import com.obrovan.haruki.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jianshu.foundation.util.PayMethods;

public class FollowCollectionButton extends FrameLayout {
    private final TextView followText;
    private final CircularProgressBar loadingBar;

    /**
     * Null until bind() is called, and clicks are ignored while it is null; network callbacks
     * write into it when their id matches.
     */
    private Collection collection;

    private final Context context;
    /**
     * Read only after a successful follow, never after an unfollow.
     */
    private boolean shouldShowPushDialog;
    private OnCollectionChangedListener listener;

    public FollowCollectionButton(Context context) {
        this(context, null);
    }

    public FollowCollectionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowCollectionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        View layout = LayoutInflater.from(context).inflate(R.layout.widget_follow_collection_button, this);
        followText = layout.findViewById(R.id.text_follow);
        loadingBar = layout.findViewById(R.id.loading);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscription();
            }
        });
    }

    /**
     * A null collection still stores the flag and listener, but the view keeps whatever it drew
     * before.
     */
    public void bind(Collection collection, boolean shouldShowPushDialog, OnCollectionChangedListener listener) {
        this.collection = collection;
        this.shouldShowPushDialog = shouldShowPushDialog;
        this.listener = listener;
        if (this.collection != null) {
            setTextAndBackground(collection.is_subscribed);
            // The in-flight flag lives on the model, so a view rebound to a collection whose
            // request is still pending shows the spinner again.
            setProcessing(collection.local_isProcessing);
        }
    }

    private void setTextAndBackground(boolean isSubscribed) {
        if (isSubscribed) {
            followText.setText(R.string.yi_guan_zhu);
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow, 0, 0, 0);
            // The selected state lets state-dependent drawables on this frame change together with
            // the label.
            setSelected(true);
        } else {
            followText.setText(R.string.follow);
            followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setSelected(false);
        }
    }

    private void setProcessing(boolean isProcessing) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space.
        loadingBar.setVisibility(isProcessing ? View.VISIBLE : View.GONE);

    }

    private void toggleSubscription() {
        // Blocks a second request while one is pending; the flag is cleared only in refreshState
        // or onRequestFailed.
        if (collection == null || collection.local_isProcessing) {
            return;
        }

        // Opens login and returns before the processing flag is set, so nothing on the model
        // changes.
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start((Activity) context, 1);
            return;
        }
        // Set before the request starts so repeated taps stop at the guard above.
        collection.local_isProcessing = true;
        setProcessing(true);
        if (collection.is_subscribed) {
            unsubscribe(collection);
        } else {
            subscribe(collection);
        }

    }

    /**
     * The collection is captured as a final parameter, so the response updates the object that was
     * tapped even if bind() has since replaced this.collection.
     */
    private void subscribe(@NonNull final Collection currCollection) {
        ApiClient.getInstance().follow(String.valueOf(currCollection.id), new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                if (!isActivityAlive()) {
                    return;
                }
                currCollection.is_subscribed = true;
                refreshState(currCollection);
                // The push prompt appears only after a follow succeeds, and only when bind() asked
                // for it.
                if (shouldShowPushDialog) {
                    showPushDialog(currCollection.id);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                onRequestFailed(currCollection);
            }
        });
    }

    private void unsubscribe(final Collection currCollection) {
        ApiClient.getInstance().unfollow(String.valueOf(currCollection.id), new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                if (!isActivityAlive()) {
                    return;
                }
                currCollection.is_subscribed = false;
                refreshState(currCollection);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                if (!isActivityAlive()) {
                    return;
                }
                onRequestFailed(currCollection);
            }
        });
    }

    /**
     * Clears the in-flight flag on the changed object. If the bound collection has the same id
     * (possibly a different instance), its state is copied over and redrawn. Otherwise the
     * listener gets the object; for example, tap id 5, rebind to id 9, then the response for id 5
     * goes to the listener.
     */
    private void refreshState(Collection changedCollection) {
        changedCollection.local_isProcessing = false;

        if (isCurrentCollection(changedCollection.id)) {
            collection.is_subscribed = changedCollection.is_subscribed;
            collection.local_isProcessing = false;
            setTextAndBackground(changedCollection.is_subscribed);
            setProcessing(changedCollection.local_isProcessing);
        } else if (listener != null) {
            listener.onCollectionChanged(changedCollection);
        }
    }

    /**
     * On failure only the spinner is cleared; the label is unchanged because is_subscribed was
     * never modified.
     */
    private void onRequestFailed(Collection currCollection) {
        currCollection.local_isProcessing = false;
        if (isCurrentCollection(currCollection.id)) {
            setProcessing(false);
        } else if (listener != null) {
            listener.onCollectionChanged(currCollection);
        }
    }

    /**
     * Shown only while the view is attached and push is supported but currently disabled;
     * confirming the dialog sends the enable request for this id.
     */
    private void showPushDialog(final long collectionId) {
        if (ViewCompat.isAttachedToWindow(this)) {
            if (PayMethods.isPushSupported(getContext()) && !PayMethods.isPushEnabled(getContext())) {//打开通知并且关注
                EnableSomethingPushDialog enableSomethingPushDialog = new EnableSomethingPushDialog(getContext());
                enableSomethingPushDialog.setOnEnablePushListener(() -> {
                    enablePush(collectionId);
                });
                enableSomethingPushDialog.show();
            }
        }
    }

    /**
     * The toast uses the application context because the request can finish after the dialog and
     * screen are gone; a null model falls back to the fixed message.
     */
    private void enablePush(long collectionId) {
        ApiClient.getInstance().setPushEnabled(String.valueOf(collectionId), true, new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                Context context = JSMainApplication.getAppContext();
                ToastUtil.show(context, model == null ? "已打开推送更新" : model.message,
                        Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns false when nothing is bound, which sends results to the listener.
     */
    private boolean isCurrentCollection(long otherCollectionId) {
        return collection != null && collection.id == otherCollectionId;
    }

    /**
     * Also returns false when the context is not an Activity, for example a wrapping context.
     */
    private boolean isActivityAlive() {
        return getContext() instanceof Activity && !((Activity) getContext()).isFinishing();
    }

    /**
     * Receives results that belong to a collection no longer bound to this view, so the owner can
     * refresh wherever that collection is shown.
     */
    public interface OnCollectionChangedListener {
        void onCollectionChanged(Collection changedCollection);
    }

}
