/*
 * Reuses the parent's searchable user list to pick who receives a gift attached to a note.
 * initView reads the note and gift ids from the launching intent. loadPage then sends each page
 * either to the full receiver list or to a keyword search, and both requests ask for 15 users and
 * share the same paging rules. initActions relabels each row's button, so tapping a user who has
 * not yet received a gift calls presentGift. On success the row is marked as received and a toast
 * shows the remaining count.
 */
package com.sybevik.jianshu.ui.articleV2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.PresentRespModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.messages.chat.SearchChatUserActivity;
import com.sybevik.jianshu.ui.messages.chat.adapter.SearchChatUserAdapter;
import com.obrovan.haruki.R;

import java.util.List;

public class PresentGiftActivity extends SearchChatUserActivity {

    private long noteId;
    private String giftId;

    @Override
    protected void initView() {
        super.initView();

        // Falls back to 0 when the extra is missing, and that value is then sent with every
        // request.
        noteId = getIntent().getLongExtra("note_id", 0);
        giftId = getIntent().getStringExtra("gift_id");
    }

    // Without a search keyword, list all receivers; otherwise search among them
    @Override
    protected void loadPage(final int page) {
        // TextUtils.isEmpty treats a null keyword and an empty keyword alike, so both list all
        // receivers.
        if (TextUtils.isEmpty(searchKeyword)) {
            loadRecipients(page);
        } else {
            loadSearchedRecipients(page);
        }
    }

    private void loadRecipients(final int page) {
        // Asks for pages of 15 receivers of this note.
        CommentApi.getInstance().getGiftReceivers(noteId, page, 15, new SimpleCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> userRBs) {
                super.onSuccess(userRBs);

                // Pages after the first append and mark the load-more as finished, while page 1
                // replaces the adapter data, so a fresh load drops earlier rows.
                if (page > 1) {
                    adapter.addData(userRBs);
                    listView.setFinishLoad(true);
                } else {
                    adapter.setData(userRBs);
                }
                listView.setUpTolastPage(userRBs.size());
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Shows the load-more error view on any failure, including a failed first page.
                listView.showLoadingMoreErrorView();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Only the first page owns the loading indicator and the empty view, so later
                // pages leave both untouched.
                if (page == 1) {
                    dismissLoading();
                    updateEmptyView();
                }
            }
        });
    }

    private void loadSearchedRecipients(final int page) {
        // Same paging and callback handling as loadRecipients, but filtered by the current
        // searchKeyword.
        CommentApi.getInstance().searchGiftReceivers(noteId, searchKeyword, page, 15, new SimpleCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> userRBs) {
                super.onSuccess(userRBs);

                if (page > 1) {
                    adapter.addData(userRBs);
                    listView.setFinishLoad(true);
                } else {
                    adapter.setData(userRBs);
                }
                listView.setUpTolastPage(userRBs.size());
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                listView.showLoadingMoreErrorView();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (page == 1) {
                    dismissLoading();
                    updateEmptyView();
                }
            }
        });
    }

    @Override
    public void initActions() {
        // The first label is for users who can still receive the gift, the second for users who
        // already have it.
        adapter.setActionTexts("赠送", "已赠送");
        adapter.setOnGiftClickListener(new SearchChatUserAdapter.UserViewHolder.OnGiftClickListener() {
            @Override
            public void onGiftClick(View v, UserRB userRB) {
                // Ignores taps on users already marked as received, so this screen does not send
                // them a second gift.
                if (userRB.received) {
                    return;
                }

                sendGift(v, userRB);
            }
        });
    }

    private void sendGift(final View view, final UserRB userRB) {
        // Disabled for the length of the request so repeated taps cannot start parallel
        // presentGift calls.
        view.setEnabled(false);

        CommentApi.getInstance().presentGift(noteId, giftId, userRB.id, new SimpleCallback<PresentRespModel>() {
            @Override
            public void onSuccess(PresentRespModel presentRespModel) {
                super.onSuccess(presentRespModel);

                // Updating the local flag before refreshing the row makes the next tap hit the
                // received check in initActions.
                userRB.received = true;
                adapter.updateUser(userRB);
                ToastUtils.showToast(PresentGiftActivity.this, getString(R.string.toast_remain_gift, presentRespModel.getRemaining_count()));
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Re-enables the button that was disabled at the start of sendGift.
                view.setEnabled(true);
            }
        });
    }

    /**
     * The extras are the ones initView reads back, and request code 2220 lets the caller recognise
     * this screen in its onActivityResult.
     */
    public static void start(Activity activity, long noteId, String giftId) {
        Intent intent = new Intent(activity, PresentGiftActivity.class);
        intent.putExtra("note_id", noteId);
        intent.putExtra("gift_id", giftId);
        activity.startActivityForResult(intent, 2220);
    }

}
