/*
 * Sends the request that flips whether a user is blocked and reports the new state to a callback.
 * confirmToggleBlock shows a confirm dialog, and its positive button goes through toggleBlock to
 * requestToggleBlock. requestToggleBlockWithMessage sends the same request but also hands the
 * server message to its callback. In both request methods isBlocking is the current state. True
 * selects ApiManager.deleteDraftNote, false selects ApiManager.updateNoteStatus, and the callback
 * receives the inverse of isBlocking.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.jsuser.R;

import jianshu.foundation.util.LogUtil;

public class BlacklistHelper {

    public static void confirmToggleBlock(final Context context, final boolean isBlocking,
                                          final long userId, final Object tag, final ToggleCallback callback) {
        // The cancel callback is empty, so declining closes the dialog without sending anything.
        DialogUtils.showConfirmDialog(context,
                context.getString(R.string.ti_shi),
                context.getString(R.string.add_to_blacklist_prompt),
                context.getString(R.string.que_ding),
                context.getString(R.string.qu_xiao),
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        toggleBlock(context, isBlocking, userId, tag, callback);
                    }
                },
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {

                    }
                }
        );
    }

    /**
     * @param isBlocking 是否正在被拉黑
     */
    public static void toggleBlock(final Context context, boolean isBlocking, final long userId, Object tag, final ToggleCallback callback) {
        requestToggleBlock(context, isBlocking, userId, callback);
    }


    /**
     * @param isBlocking 是否正在拉黑
     */
    public static void requestToggleBlock(final Context context, final boolean isBlocking, final long userId, final ToggleCallback callback) {

        DefaultHttpCallback<ResponseBean> callbackWithMessage = new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(final ResponseBean responseVO) {
                String message = responseVO.message;
                // The toast and the callback both depend on a non-empty message; a response with
                // an empty message shows nothing and the caller is not told.
                if (!TextUtils.isEmpty(message)) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(this, "BlackListOperationNet message " + message);
                    }
                    SafeToast.showShort(context, message);
                    // For example, a call with isBlocking true, meaning the user is currently
                    // blocked, passes false to the callback.
                    boolean is_blocking = !isBlocking;
                    if (callback != null) {
                        callback.onToggled(is_blocking);
                    }
                }
            }
        };

        // The user id is sent as its decimal string, so 42 becomes "42".
        if (isBlocking) {
            ApiManager.getInstance().deleteDraftNote(userId + "", callbackWithMessage);
        } else {
            ApiManager.getInstance().updateNoteStatus(userId + "", (HttpCallback) callbackWithMessage);
        }
    }

    public static void requestToggleBlockWithMessage(final Context context, final boolean isBlocking, final long userId, final MessageCallback callback) {

        DefaultHttpCallback<ResponseBean> callbackWithMessage = new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(final ResponseBean responseVO) {
                String message = responseVO.message;
                // The same rules as in requestToggleBlock apply here; the difference is that the
                // message also reaches the callback.
                if (!TextUtils.isEmpty(message)) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(this, "BlackListOperationNet message " + message);
                    }
                    SafeToast.showShort(context, message);
                    boolean is_blocking = !isBlocking;
                    if (callback != null) {
                        callback.onToggled(is_blocking, message);
                    }
                }
            }
        };

        if (isBlocking) {
            ApiManager.getInstance().deleteDraftNote(userId + "", callbackWithMessage);
        } else {
            ApiManager.getInstance().updateNoteStatus(userId + "", (HttpCallback) callbackWithMessage);
        }
    }

    /**
     * Both callbacks receive the state after the toggle, not the state that was passed in.
     */
    public interface ToggleCallback {
        void onToggled(boolean isBlocking);
    }

    public interface MessageCallback {
        void onToggled(boolean isBlocking, String message);
    }

}
