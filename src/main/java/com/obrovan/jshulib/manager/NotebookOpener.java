/*
 * Opens a notebook by id. Each open method shows a progress dialog and fetches the notebook
 * through createNotebookWithMap with an empty parameter map. On success, it routes through
 * BusinessBus to a novel screen when is_book() is true, or else to the older notebook screen. The
 * route names differ by variant: plain, for-result, or for-result with a title and flag. Book
 * opens first record a "view_book_page" event. Each callback dismisses the dialog in onCompleted
 * unless the activity has been destroyed.
 */
package com.obrovan.jshulib.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;

import jianshu.foundation.bus.BusinessBus;

public class NotebookOpener {

    /**
     * Delegates with an empty title, so the tracking map gets no "title" key.
     */
    public static void openNotebook(Activity activity, String id, String from) {
        openNotebookWithExtra(activity, id, from, "");
    }

    /**
     * The for-result variant always tracks with an empty title.
     */
    public static void openNotebookForResult(Activity activity, String id, String from) {
        CancelableProgressDialog progressDialog = new CancelableProgressDialog(activity);
        progressDialog.show();
        ApiManager.getInstance().createNotebookWithMap(id, new HashMap<String, String>(), new DefaultHttpCallback<Notebook>() {
            @Override
            public void onSuccess(Notebook response) {
                // A null response routes nowhere.
                if (null == response) return;
                if (response.is_book()) {
                    trackViewBookPage(activity, from, "", response);
                    BusinessBus.post(activity, "novel/toNovelForResult", response, from);
                } else {
                    BusinessBus.post(activity, "mainApps/toNotebookActivityOldForResult", response, from);
                }

            }

            @Override
            public void onCompleted() {
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failures get only the base callback's handling; no route is posted.
                super.onFailure(errorCode, errorMessage);
            }
        });
    }

    public static void openNotebookWithExtra(Activity activity, String id, String from, String title) {
        CancelableProgressDialog dialog = new CancelableProgressDialog(activity);
        dialog.show();
        ApiManager.getInstance().createNotebookWithMap(id, new HashMap<String, String>(), new DefaultHttpCallback<Notebook>() {
            @Override
            public void onSuccess(Notebook response) {
                if (null == response) return;
                if (response.is_book()) {
                    trackViewBookPage(activity, from, title, response);
                    BusinessBus.post(activity, "novel/toNovel", response, from);
                } else {
                    BusinessBus.post(activity, "mainApps/toNotebookActivityOld", response, from);
                }
            }

            @Override
            public void onCompleted() {
                // The dismiss is skipped once the activity is destroyed.
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * The title and flag travel in the route payload, but tracking still uses an empty title.
     */
    public static void openNotebookWithParams(Activity activity, String id, String title, String from, boolean hasMalePopTipDialog) {
        CancelableProgressDialog dialog = new CancelableProgressDialog(activity);
        dialog.show();
        ApiManager.getInstance().createNotebookWithMap(id, new HashMap<String, String>(), new DefaultHttpCallback<Notebook>() {
            @Override
            public void onSuccess(Notebook response) {
                if (null == response) return;
                if (response.is_book()) {
                    trackViewBookPage(activity, from, "", response);
                    BusinessBus.post(activity, "novel/toNovelForResultWithParams", response, from, title, hasMalePopTipDialog);
                } else {
                    BusinessBus.post(activity, "mainApps/toNotebookActivityOldForResultWithParam", response, from, title, hasMalePopTipDialog);
                }
            }

            @Override
            public void onCompleted() {
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * source_title and buy_source come from the pay tracker's shared event model; content_type is
     * one of two labels chosen by isPaid(); "title" is added only when it is non-empty.
     */
    public static void trackViewBookPage(Context context, String from, String title, Notebook notebook) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source_title", PayTrackEventManager.Companion.getMEventmodel().getSource_title());
        map.put("buy_source", PayTrackEventManager.Companion.getMEventmodel().getBuy_source());
        map.put("content_type", notebook.isPaid() ? "付费连载" : "免费连载");
        map.put("author_name", notebook.getUserNickName());
        map.put("book_title", notebook.getName());
        map.put("from", from);
        if (!TextUtils.isEmpty(title)) {
            map.put("title", title);
        }
        EventTracker.trackEventMap(context, "view_book_page", map);
    }

    public static boolean isOwnNotebook(Notebook notebook) {
        // Returns false for a null notebook or owner; otherwise it compares the owner's id with
        // the current user's id using ==.
        return null != notebook && null != notebook.getUser() && notebook.getUser().id == UserSessionManager.getInstance().getCurrentUserId();
    }
}
