/*
 * Deletes one of the user's notebooks after the user types its article count into a confirmation
 * dialog. Unlike collection deletion, there is no security-session check: the OK button calls
 * deleteNotebook directly. The server call shows a loading dialog held by the shared singleton. On
 * success the id goes to a passed ResultCallback or, when there is none, is posted as a
 * DeleteNotebookEvent. NotebookActivityOld is closed when it is the calling context.
 */
package com.sybevik.jianshu.appstate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.ui.user.notebook.normal.activity.NotebookActivityOld;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.DeleteNotebookEvent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.KeyboardUtil;

public class NotebookDeleteManager {
    /**
     * Lazily created singleton, so the single loadingDialog field is shared by every caller.
     */
    private static NotebookDeleteManager instance;

    public static NotebookDeleteManager getInstance() {
        if (instance == null) {
            synchronized (NotebookDeleteManager.class) {
                if (instance == null) {
                    instance = new NotebookDeleteManager();
                }
            }
        }
        return instance;
    }

    /**
     * At most one tracked progress dialog; showLoadingDialog replaces it and hideLoadingDialog
     * clears it.
     */
    private ProgressDialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Announces a deleted notebook id on the app EventBus for any subscriber to
     * DeleteNotebookEvent.
     */
    public void postEvent(String id) {
        DeleteNotebookEvent event = new DeleteNotebookEvent();
        event.setText(id);
        EventBus.getInstance().post(event);
    }

    /**
     * A null context returns before any dialog or request. The loading dialog is shown before the
     * request and hidden in onCompleted.
     */
    public void deleteNotebook(Context context, String id, ResultCallback<String> callback) {
        if (context == null) {
            return;
        }
        showLoadingDialog(context);
        ApiManager.getInstance().deleteNotebook(id, new DefaultHttpCallback<ResponseBean>() {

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
                // A non-null callback receives the id and no event is posted; showDeleteDialog
                // passes null, so its deletions always post the event.
                if (callback != null) {
                    callback.success(id);
                } else {
                    postEvent(id);
                }
                // Closes the notebook screen after its notebook has been deleted, when that screen
                // started the deletion.
                if (context instanceof NotebookActivityOld) {
                    ((NotebookActivityOld) context).finish();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog whose OK button is enabled only while the field holds exactly
     * the article count; OK hides the keyboard, dismisses the dialog and deletes.
     */
    @SuppressLint("RestrictedApi")
    public void showDeleteDialog(Context context, final String id, int articles_count) {
        if (context == null) {
            return;
        }
        // Negative counts are treated as zero, so for -1 the user must type "0".
        if (articles_count <= 0) {
            articles_count = 0;
        }
        String message = context.getString(R.string.delete_notebook_tip);

        final int expectedCount = articles_count;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.sybevik.jianshu.R.style.CustomAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.delete_notebook_dialog_title));
        builder.setMessage(String.format(Locale.getDefault(), message, articles_count));

        // Reuses the collection deletion layout, which holds the confirmation EditText.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_collections, null);
        final EditText editText = dialogView.findViewById(R.id.editText);
        editText.setHint("确认删除请输入\"" + expectedCount + "\"");

        builder.setView(dialogView, DeviceUiUtils.dpToPx(19.0F), 0, DeviceUiUtils.dpToPx(19.0F), 0);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboardFor(context, dialogView);
                if (dialog != null) {
                    dialog.dismiss();
                }
                deleteNotebook(context, id, null);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.setNegativeButton(context.getString(com.sybevik.jianshu.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboardFor(context, dialogView);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        AlertDialog sucDialog = builder.create();
        sucDialog.show();
        // AlertDialog creates its buttons in show(), so the OK button can only be disabled after
        // the dialog is shown.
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
                // Exact string match: with a count of 5, only "5" enables OK; "05" or " 5" keeps
                // it disabled.
                if (editable.toString().equals(String.valueOf(expectedCount))) {
                    requiredButton.setEnabled(true);
                } else {
                    requiredButton.setEnabled(false);
                }
            }
        });

        // Opens the soft keyboard so the number can be typed at once.
        KeyboardUtil.toggleKeyboard(context);
    }

    public void showLoadingDialog(Context context) {
        // Dismisses any earlier dialog first so it is not left on screen without a reference.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context, true, null);
        loadingDialog.show();
    }

    /**
     * Dismisses the tracked dialog and clears the reference.
     */
    public void hideLoadingDialog() {
        // Has no effect when no dialog is tracked, so repeated calls are harmless.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
