/*
 * Shows the user's chats as a paged list so they can pick who receives the content passed in the
 * KEY_DATA extra. Chats load 15 at a time through ApiManager. Page 1 replaces the adapter
 * contents, and later pages append; they are fetched when the list reaches the bottom or when the
 * reload button is tapped. Tapping a chat opens ShareChatMessageDialog for that chat's user, and
 * the dialog's callback closes this screen. The search bar, the background and the create-chat
 * item open MyFriendsListActivity for a result, and an OK result from it also closes this screen.
 */
package com.sybevik.jianshu.ui.messages.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.ui.messages.chat.adapter.ChatListAdapter;
import com.sybevik.jianshu.ui.messages.chat.dialog.ShareChatMessageDialog;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.callback.SingleCallback;
import jianshu.foundation.util.KeyboardUtil;

public class ChatUserListActivity extends BaseJianShuActivity implements View.OnClickListener{

    protected ListViewLisOnBottom listView;
    protected ChatListAdapter chatUserAdapter;
    private ImageButton backButton;
    /**
     * Read from the KEY_DATA extra in onCreate and passed unchanged to the share dialog and to
     * MyFriendsListActivity.
     */
    private String keyData;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The rapid-click early return and the normal path each end in exactly one trackListView call,
     * so analytics records every tap once.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 检查是否快速点击
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // A null item skips the dialog, but the tap is still tracked below.
            Chat cs = (Chat) parent.getItemAtPosition(position);
            if (cs != null) {
                ShareChatMessageDialog shareChatMessageDialog = new ShareChatMessageDialog(ChatUserListActivity.this, keyData, cs.user.id, cs.user.nickname, cs.user.avatar);
                // The Boolean value is ignored, so any callback from the dialog closes this
                // screen.
                shareChatMessageDialog.setCallback(new SingleCallback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        ChatUserListActivity.this.finish();
                    }
                });
                shareChatMessageDialog.show();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    public ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {

        @Override
        public void onLoadMore(AbsListView view) {
            // The list view keeps track of which page comes next; the reload button in initView
            // uses the same call after a failure.
            loadChatUsers(listView.getPage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_user_list_layout);
        keyData = getIntent().getStringExtra("KEY_DATA");
        initView();
        loadFirstPage();
    }

    protected void loadChatUsers(final int page) {

        // The page size is fixed at 15, and the final page argument lets the callback tell a first
        // load from an appended one.
        ApiManager.getInstance().getChats(page, 15, new DefaultHttpCallback<List<Chat>>() {
            @Override
            public void onCompleted() {
                // Acts only if the indicator is showing: it stops it and keeps the swipe gesture
                // disabled, as initView set it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // A failed page keeps the rows already shown and offers a reload, which retries
                // listView.getPage().
                listView.showReloadButton();
            }

            @Override
            public void onSuccess(List<Chat> chats) {
                // Page 1 replaces the adapter's chats, so reloading it never duplicates rows;
                // later pages append and mark the bottom load as done.
                if (page > 1) {
                    chatUserAdapter.addChats(chats);
                    listView.setFinishLoad(true);
                } else {
                    chatUserAdapter.setChats(chats);
                }
                // Runs in both branches, so the list view receives the size of every page,
                // including the first.
                listView.updateUpToLastPage(chats.size());

            }
        });
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = findViewById(R.id.swipelayout_userlist);
        // Pull-to-refresh stays off on this screen, and onCompleted disables it again after
        // clearing the indicator.
        swipeRefreshLayout.setEnabled(false);
        listView = findViewById(R.id.listview_userlist);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        listView.setupLoadMore(true, true, this, loadMoreListener);
        // The adapter is created here, before onCreate calls loadFirstPage, so onSuccess always
        // finds chatUserAdapter set.
        chatUserAdapter = new ChatListAdapter(this);
        listView.setAdapter(chatUserAdapter);
        listView.setReloadMoreDataErrorListener(new ListViewLisOnBottom.OnReloadListener() {
            @Override
            public void onReload() {
                loadChatUsers(listView.getPage());
            }
        });

        AutoCompleteTextView searchTitleBar = findViewById(com.sybevik.jianshu.R.id.edit_content);
        searchTitleBar.setHint("搜索所有简书好友");
        // Not focusable, so a tap does not open the keyboard; the click goes to onClick, which
        // opens MyFriendsListActivity, where searching happens.
        searchTitleBar.setFocusable(false);

        backButton = findViewById(com.sybevik.jianshu.R.id.ib_back);
        backButton.setOnClickListener(this);

        findViewById(R.id.tv_create_new_chat_item).setOnClickListener(this);
        findViewById(com.sybevik.jianshu.R.id.back_ground).setOnClickListener(this);
        searchTitleBar.setOnClickListener(this);
    }

    public void loadFirstPage() {
        loadChatUsers(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; MyFriendsListActivity sets RESULT_OK after its share
        // dialog calls back, so this screen closes too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // 检查是否快速点击
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        if (view.getId() == com.sybevik.jianshu.R.id.ib_back) {
            KeyboardUtil.hideKeyboardFor(this, backButton);
            finish();
        } else if (view.getId() == R.id.tv_create_new_chat_item || view.getId() == com.sybevik.jianshu.R.id.back_ground ||
                view.getId() == com.sybevik.jianshu.R.id.edit_content) {
            // Three different views lead here; the friends list is started for a result with the
            // same KEY_DATA.
            MyFriendsListActivity.start(this, keyData);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * A null context is ignored silently and nothing is started.
     */
    public static void start(Context context, String keyData) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ChatUserListActivity.class);
        intent.putExtra("KEY_DATA", keyData);
        context.startActivity(intent);
    }
}
