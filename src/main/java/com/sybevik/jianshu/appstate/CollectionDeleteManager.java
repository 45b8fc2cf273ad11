/*
 * Deletes one of the user's collections after the user types a confirmation and the server reports
 * a secure session, then reports the deleted id. showDeleteDialog collects the confirmation and
 * calls checkSecureAndDelete. That method either calls deleteCollection or, through
 * verifyPhoneBinding, sends the user to a verification or phone-binding screen. On success the id
 * goes to a passed ResultCallback or, when there is none, is posted as a DeleteCollectionEvent
 * that reaches the callback installed by registerCallback. The singleton holds the current loading
 * dialog, the callback and the bus subscription, and unregister clears all three.
 */
package com.sybevik.jianshu.appstate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.ValidChannel;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.jshulib.rxbus.events.DeleteCollectionEvent;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.PairCallback;
import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.KeyboardUtil;

public class CollectionDeleteManager {
    /**
     * Lazily created singleton, so the loading dialog, callback and subscription below are shared
     * by every caller.
     */
    private static CollectionDeleteManager instance;
    /**
     * Gets each DeleteCollectionEvent with an empty string as its second value; while it is null,
     * events reach no callback here.
     */
    private PairCallback<DeleteCollectionEvent, String> callback;
    /**
     * Bus subscription created by registerCallback; each new registration unsubscribes the
     * previous one first.
     */
    private Disposable subscription;

    public static CollectionDeleteManager getInstance() {
        if (instance == null) {
            synchronized (CollectionDeleteManager.class) {
                if (instance == null) {
                    instance = new CollectionDeleteManager();
                }
            }
        }
        return instance;
    }

    /**
     * At most one tracked progress dialog; showLoadingDialog dismisses any earlier one before
     * storing its own.
     */
    private ProgressDialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * After this, events posted by postEvent still go out on the bus but no callback held here
     * receives them.
     */
    public void unregister() {
        dismissLoadingDialog();
        callback = null;
        EventBus.getInstance().unsubscribe(subscription);
    }

    private void checkSecureAndDelete(Context context, String id, ResultCallback<String> resultCallback) {
        if (context == null) {
            return;
        }
        showLoadingDialog(context);
        // Keeps the dialog shown for this request so onCompleted can tell whether it is still the
        // current one.
        final ProgressDialog checkDialog = loadingDialog;
        ApiManager.getInstance().getSecureActive(new DefaultHttpCallback<SecureActive>() {

            @Override
            public void onCompleted() {
                // deleteCollection calls showLoadingDialog and replaces loadingDialog; this
                // identity check leaves that newer dialog showing when the security request
                // completes.
                if (loadingDialog == checkDialog) {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
            }

            @Override
            public void onSuccess(SecureActive result) {
                // A null result ends the flow with no deletion and no verification prompt.
                if (result == null) {
                    return;
                }
                // Only a secure session deletes at once; otherwise the user is sent to verify, and
                // the deletion is not retried from here.
                if (result.in_secure_session) {
                    deleteCollection(context, id, resultCallback);
                } else {
                    verifyPhoneBinding(context);
                }
            }
        });
    }

    /**
     * Used when deleteCollection has no ResultCallback, which is always the case from
     * showDeleteDialog; registerCallback's subscriber receives the event.
     */
    public void postEvent(String collectionId) {
        DeleteCollectionEvent event = new DeleteCollectionEvent();
        event.setText(collectionId);
        EventBus.getInstance().post(event);
    }

    /**
     * Both branches cast context to Activity, so callers must pass an Activity. An SMS or email
     * channel opens the verification screen for a result; with neither, the phone-binding screen
     * is opened through BusinessBus.
     */
    private void verifyPhoneBinding(Context context) {
        if (context == null) {
            return;
        }
        ApiManager.getInstance().getValidChannel(new DefaultHttpCallback<ValidChannel>() {

            @Override
            public void onSuccess(ValidChannel result) {
                if (result != null && (result.sms != null || result.email != null)) {
                    SecurityVerificationNewActivity.Companion.launchForResult((Activity) context);
                } else {
                    BusinessBus.post((Activity) context, "login/callInputPhoneActivity", context.getString(R.string.bind_phone_number));
                }
            }

            @Override
            public void onCompleted() {
                // Hides whichever loading dialog is current, including the one from
                // checkSecureAndDelete if it is still showing.
                hideLoadingDialog();
            }
        });
    }

    /**
     * Only the latest registration gets events. The consumer reads the outer callback field at
     * delivery time, so clearing that field stops delivery.
     */
    public void registerCallback(PairCallback<DeleteCollectionEvent, String> callback) {
        this.callback = callback;
        if (subscription != null) {
            EventBus.getInstance().unsubscribe(subscription);
        }
        subscription = EventBus.getInstance().subscribeByType(DeleteCollectionEvent.class, new SafeConsumer<DeleteCollectionEvent>() {
            @Override
            public void consume(DeleteCollectionEvent obj) {
                if (CollectionDeleteManager.this.callback != null) {
                    CollectionDeleteManager.this.callback.accept(obj, "");
                }
            }
        });
    }

    /**
     * Shows its own loading dialog and hides it in onCompleted. On success a non-null callback
     * gets the id and no event is posted; with a null callback the event is posted instead.
     */
    public void deleteCollection(Context context, String id, ResultCallback<String> callback) {
        if (context == null) {
            return;
        }
        showLoadingDialog(context);
        ApiManager.getInstance().deleteCollection(id, new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                hideLoadingDialog();
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
            }

            @Override
            public void onSuccess(ResponseBean result) {
                // 发送event
                EventTracker.trackEventAndLog(context, "delete_collection");
                if (callback != null) {
                    callback.success(id);
                } else {
                    postEvent(id);
                }
                // When deletion was started from the collection's own screen, that screen is
                // closed because its collection no longer exists.
                if (context instanceof CollectionActivity) {
                    ((CollectionActivity) context).finish();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable confirmation dialog whose OK button is enabled only while the text
     * field holds exactly the article count. OK runs the security check and then the deletion with
     * no ResultCallback.
     */
    @SuppressLint("RestrictedApi")
    public void showDeleteDialog(Context context, final String id, int articles_count) {
        if (context == null) {
            return;
        }
        // Negative counts are treated as zero: for -3 the message shows 0 and the user must type
        // "0".
        if (articles_count <= 0) {
            articles_count = 0;
        }
        String message = context.getString(com.obrovan.haruki.R.string.delete_collection_tip);

        final int expectedCount = articles_count;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(context.getString(com.obrovan.haruki.R.string.delete_collection_dialog_title));
        builder.setMessage(String.format(Locale.getDefault(), message, articles_count));

        View dialogView = LayoutInflater.from(context).inflate(com.obrovan.haruki.R.layout.dialog_delete_collections, null);
        final EditText editText = dialogView.findViewById(com.obrovan.haruki.R.id.editText);
        // The hint shows the exact number the user has to type.
        editText.setHint("确认删除请输入\"" + expectedCount + "\"");

        // Adds 19dp of horizontal padding around the custom view, with none above or below.
        builder.setView(dialogView, DeviceUiUtils.dpToPx(19.0F), 0, DeviceUiUtils.dpToPx(19.0F), 0);
        builder.setPositiveButton(context.getString(com.obrovan.haruki.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboardFor(context, dialogView);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null ResultCallback makes a successful deletion announce itself through
                // postEvent.
                checkSecureAndDelete(context, id, null);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboardFor(context, dialogView);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        AlertDialog sucDialog = builder.create();
        sucDialog.show();
        // AlertDialog creates its buttons only in show(), so the OK button is disabled after
        // showing; it starts disabled because the field is empty.
        final Button requiredButton = sucDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        requiredButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exact string match: with a count of 12, "12" enables OK, while "012" or "12 "
                // disables it.
                if (editable.toString().equals(String.valueOf(expectedCount))) {
                    requiredButton.setEnabled(true);
                } else {
                    requiredButton.setEnabled(false);
                }
            }
        });

        // Opens the soft keyboard so the user can type the number straight away.
        KeyboardUtil.toggleKeyboard(context);
    }

    public void showLoadingDialog(Context context) {
        // Dismissing first keeps an earlier dialog from staying on screen with no reference left
        // to close it.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context, true, null);
        loadingDialog.show();
    }

    /**
     * Dismisses the tracked dialog and clears the reference.
     */
    public void hideLoadingDialog() {
        // Has no effect when no dialog is tracked, so several onCompleted callbacks may call it in
        // turn.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
