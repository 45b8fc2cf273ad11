package com.obrovan.jshulib.utils;

import android.app.Activity;

import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BookMarkArticleRB;

import jianshu.foundation.util.ParseUtil;

public class ArticleUtils {
    public interface ArticleCallback {
        void onResult(boolean isBookmark, boolean success);
    }

    /**
     * Flips a note's bookmark: a bookmarked note (bookmark true) is removed from the bookmarks,
     * any other is added. The callback gets the server's new state, or the old one and false when
     * the request fails. When not logged in, a login prompt shows and the callback is not called.
     */
    public static void updateBookmark(Activity activity, final boolean bookmark, long noteId, final ArticleCallback callback) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        ApiManager.getInstance().setBookmark(ParseUtil.longToString(noteId), !bookmark, new DefaultHttpCallback<BookMarkArticleRB>() {
            @Override
            public void onSuccess(BookMarkArticleRB result) {
                callback.onResult(result != null ? result.is_bookmarked : !bookmark, true);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                callback.onResult(bookmark, false);
            }
        });
    }

    /**
     * updateBookmark behind a progress dialog that closes when the request ends.
     */
    public static void showArticleDialog(Activity activity, boolean bookmark, long noteId, final ArticleCallback callback) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        final CancelableProgressDialog progressDialog = new CancelableProgressDialog(activity);
        progressDialog.show();
        updateBookmark(activity, bookmark, noteId, new ArticleCallback() {
            @Override
            public void onResult(boolean isBookmark, boolean success) {
                progressDialog.dismiss();
                callback.onResult(isBookmark, success);
            }
        });
    }
}
