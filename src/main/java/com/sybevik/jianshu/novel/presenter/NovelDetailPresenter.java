package com.sybevik.jianshu.novel.presenter;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.pay.AccountModel;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.jspay.manager.BuyManager;
import com.sybevik.jianshu.novel.presenter.view.NovelDetailView;

import java.util.HashMap;

/**
 * Loads the novel (a book notebook), its first free chapter and, for paid books, the reader's
 * account; follows and unfollows it.
 */
public class NovelDetailPresenter {

    private final FragmentActivity activity;
    private final NovelDetailView<Notebook> view;
    private BuyManager buyManager;
    private boolean accountLoaded;

    public NovelDetailPresenter(FragmentActivity activity, NovelDetailView<Notebook> view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadNotebook(String notebookId, final boolean isFirst) {
        view.onLoadStart();
        ApiManager.getInstance().createNotebookWithMap(notebookId, new HashMap<String, String>(), new DefaultHttpCallback<Notebook>() {
            @Override
            public void onSuccess(Notebook notebook) {
                if (notebook == null) {
                    view.onLoadFailed();
                } else {
                    view.onNotebookLoaded(notebook, isFirst);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.onLoadFailed();
            }
        });
    }

    /**
     * Reloads the book and looks up its first free chapter.
     */
    public void loadNovelDetail(Notebook notebook) {
        if (notebook == null) {
            return;
        }
        loadNotebook(notebook.getNotebook_id(), true);
        ApiManager.getInstance().getFreeNote(notebook.id, new DefaultHttpCallback<FreeNoteResp>() {
            @Override
            public void onSuccess(FreeNoteResp freeNote) {
                if (freeNote == null) {
                    view.onFreeNoteUnavailable();
                } else {
                    view.onFreeNoteLoaded(freeNote);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                view.onFreeNoteUnavailable();
            }
        });
    }

    /**
     * The balance and the coupons for this book, which the buy dialog offers.
     */
    public void loadPurchaseInfo(Notebook notebook) {
        view.onAccountStart();
        if (buyManager == null) {
            buyManager = new BuyManager(activity);
        }
        buyManager.getCouponsAndBalance(true, notebook.id, new DefaultHttpCallback<AccountModel>() {
            @Override
            public void onSuccess(AccountModel account) {
                accountLoaded = true;
                view.onAccountLoaded(account);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                accountLoaded = true;
                view.onAccountLoaded(null);
            }
        });
    }

    public boolean isAccountLoaded() {
        return accountLoaded;
    }

    public boolean isOwnNotebook(Notebook notebook) {
        return notebook != null && notebook.getUser() != null
                && UserManager.getInstance().isUserId(notebook.getUser().id);
    }

    /**
     * Unfollows a followed book, else follows it.
     */
    public void toggleFollow(boolean isFollowed, String notebookId) {
        if (isFollowed) {
            view.onUnfollowStart();
            ApiManager.getInstance().unsubscribeNotebook(notebookId, new DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                @Override
                public void onSuccess(NovelOrNoteBookSubscribeRB model) {
                    view.onUnfollowSuccess(model);
                }
            });
        } else {
            view.onFollowStart();
            ApiManager.getInstance().subscribeNotebook(notebookId, new DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                @Override
                public void onSuccess(NovelOrNoteBookSubscribeRB model) {
                    view.onFollowSuccess(model);
                }
            });
        }
    }
}
