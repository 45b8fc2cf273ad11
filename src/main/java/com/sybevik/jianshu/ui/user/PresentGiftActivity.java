/*
 * Reuses the chat-user search screen to let the user give a note's gift to other users. The note
 * id and gift id arrive as extras set by startForResult and are read in initView. loadUsers uses
 * the plain user listing when the keyword is empty and the keyword search otherwise, both in pages
 * of fifteen. Page 1 replaces the adapter's users, and later pages are appended. Tapping a user
 * not yet marked received sends the gift, marks that user and shows the remaining count.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PresentRespModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.messages.chat.SearchChatUserActivity;
import com.sybevik.jianshu.ui.messages.chat.adapter.ChatUserListAdapter;
import com.obrovan.haruki.R;

import java.util.List;

public class PresentGiftActivity extends SearchChatUserActivity {

    private long noteId;
    private String giftId;

    @Override
    protected void initView() {
        super.initView();
        // Defaults to 0 when the extra is missing, while giftId stays null in that case.
        noteId = getIntent().getLongExtra("note_id", 0L);
        giftId = getIntent().getStringExtra("gift_id");
    }

    @Override
    public void setItemClickHandler() {
        // The two labels shown on each row's button are for the give state and the already-given
        // state.
        userAdapter.setLabels("赠送", "已赠送");
        userAdapter.setOnUserClickListener(new ChatUserListAdapter.ChatUserViewHolder.OnUserClickListener() {
            @Override
            public void onUserClick(View view, UserRB user) {
                // Taps on users already marked received send nothing.
                if (user.received) return;
                presentGift(view, user);
            }
        });
    }

    private void loadPresentUsers(final int page) {
        ApiManager.getInstance().getUsersByPage(noteId, page, 15, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> users) {
                super.onSuccess(users);
                // Page 1 replaces the list, for example after a new keyword; pages 2 and up are
                // appended, and the pending load-more is finished.
                if (page > 1) {
                    userAdapter.addUsers(users);
                    listView.setFinishLoad(true);
                } else {
                    userAdapter.setUsers(users);
                }
                // The returned count, at most the 15 requested, is passed to updateUpToLastPage.
                listView.updateUpToLastPage(users.size());
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
                listView.showReloadButton();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Only the first-page load stops pull-to-refresh and then disables it.
                if (page == 1) {
                    hideRefreshing();
                    disableRefresh();
                }
            }
        });
    }

    private void searchPresentUsers(final int page) {
        // Pages the same way as loadPresentUsers, but filtered by the current keyword.
        ApiManager.getInstance().getUsersByTypes(noteId, keyword, page, 15, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> users) {
                super.onSuccess(users);
                if (page > 1) {
                    userAdapter.addUsers(users);
                    listView.setFinishLoad(true);
                } else {
                    userAdapter.setUsers(users);
                }
                listView.updateUpToLastPage(users.size());
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
                listView.showReloadButton();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (page == 1) {
                    hideRefreshing();
                    disableRefresh();
                }
            }
        });
    }

    @Override
    protected void loadUsers(int page) {
        if (TextUtils.isEmpty(keyword)) {
            loadPresentUsers(page);
        } else {
            searchPresentUsers(page);
        }
    }

    public static void startForResult(Activity activity, long noteId, String giftId) {
        Intent intent = new Intent(activity, PresentGiftActivity.class);
        intent.putExtra("note_id", noteId);
        intent.putExtra("gift_id", giftId);
        // 2220 is the request code the calling activity receives back in onActivityResult.
        activity.startActivityForResult(intent, 2220);
    }

    private void presentGift(final View view, final UserRB rb) {
        // The tapped view stays disabled while the request runs, which blocks repeated taps, and
        // is re-enabled in onCompleted.
        view.setEnabled(false);
        ApiManager.getInstance().sendPresent(noteId, giftId, rb.id, new DefaultHttpCallback<PresentRespModel>() {
            @Override
            public void onSuccess(PresentRespModel resp) {
                super.onSuccess(resp);
                // The user is marked received locally and redrawn, so later taps on that user
                // return early.
                rb.received = true;
                userAdapter.updateUser(rb);
                // The toast shows the remaining gift count from the response.
                SafeToast.showShort(PresentGiftActivity.this, getString(R.string.toast_remain_gift, resp.getRemaining_count()));
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                view.setEnabled(true);
            }
        });
    }

}
