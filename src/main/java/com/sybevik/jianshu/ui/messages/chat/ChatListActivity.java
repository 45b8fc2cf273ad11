package com.sybevik.jianshu.ui.messages.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.account.UserManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.ui.messages.chat.adapter.ChatAdapter;
import com.sybevik.jianshu.ui.user.UnloginFragment;
import com.sybevik.jianshu.widget.ListDialog;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.List;

/**
 * Lists the logged-in user's chats 15 per page. Pull-to-refresh reloads page 1 and reaching the
 * bottom loads the next page. When logged out, only the unlogin fragment is shown and no list
 * views are wired.
 */
public class ChatListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom listView;
    private View emptyView;
    private ChatAdapter mAdapter;
    /**
     * Running total of unread counts of chats opened here, returned to the caller as
     * "readed_count". Example: opening chats with 3 and then 2 unread gives 5.
     */
    private int readedCount = 0;
    /**
     * Set once an empty next page arrives so onCompleted does not re-enable bottom loading.
     * Cleared again by loadFirstPage.
     */
    private boolean noMoreData = false;
    private TitlebarFragment.OnTitlebarClickListener titlebarClickListener = new TitlebarFragment.OnTitlebarClickListener() {
        @Override
        public void onMenuClick(View view, int menuID) {
            switch (menuID) {
                case R.id.menu_write_message:
                    ChatUsersActivity.start(ChatListActivity.this);
                    break;
                default:
            }
        }

        @Override
        public boolean onClick(View view) {
            return false;
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadFirstPage();
        }
    };
    private ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView view) {
            loadNextPage();
        }
    };
    /**
     * Index of the last tapped chat, -1 until a tap. Read back when request 2200 returns.
     */
    private int selectedPosition = -1;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedPosition = position;
            // Counted as read at tap time, before the messages screen opens. A chat reopened after
            // its count was reset to 0 on return adds nothing.
            readedCount += mAdapter.getChats().get(selectedPosition).unread_messages_count;
            ChatMessagesActivity.start(ChatListActivity.this, mAdapter.getChats().get(position).user, mAdapter.getChats().get(position).lastUnSendMessage);
        }
    };

    private int longClickPosition = -1;

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int pos, long id) {
            longClickPosition = pos;
            ListDialog mListDialog = new ListDialog(ChatListActivity.this, new int[]{R.string.shan_chu_dui_hua}, new ListDialog.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            // The index is captured at long-press time and used again when the
                            // server answers.
                            deleteChat(pos, mAdapter.getChats().get(pos).id);
                            break;
                        default:
                            break;
                    }
                }
            });
            mListDialog.show();
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_chat_list);
        // Views and the adapter are only set up when logged in. Otherwise refreshLayout, listView
        // and mAdapter stay null.
        if (checkLogin()) {
            initView();
            loadFirstPage();
        }
    }

    /**
     * Replaces whatever is in R.id.container with the unlogin fragment and returns false when no
     * user is logged in.
     */
    private boolean checkLogin() {
        if (!UserManager.getInstance().isLogin()) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            if (f != null) {
                getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
            UnloginFragment unloginFragment = UnloginFragment.newInstance();
            addFragment(R.id.container, unloginFragment, "unlogin");
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setupTitlebar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_message);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (ListViewLisOnBottom) findViewById(R.id.listview_message);
        listView.setListenerOnBottom(true, true, this, scrollToBottomListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        emptyView = findViewById(R.id.ll_to_top);
    }

    private void setupTitlebar() {
        titlebarFragment.addTextMenu(R.string.xie_jian_xin, R.id.menu_write_message);
        titlebarFragment.setOnTitlebarClickListener(titlebarClickListener);
    }

    /**
     * Null check covers the logged-out case, where initView never ran.
     */
    private void showRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The row is removed only after the server reports success. The server message is toasted only
     * when present.
     */
    private void deleteChat(final int pos, long id) {
        ApiClient.getInstance().deleteChat(id, new ApiCallback() {

            @Override
            public void onSuccess(Object t) {
                onDeleted((BaseResponData) t);
            }

            public void onDeleted(BaseResponData data) {
                String msg = data.message;
                if (msg != null) {
                    ToastUtil.show(ChatListActivity.this, msg, -1);
                }
                mAdapter.getChats().remove(pos);
                mAdapter.notifyDataSetChanged();
                // After the last chat is removed, show the empty view, hide the list and stop
                // bottom loading.
                if (mAdapter.getCount() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    listView.setFinishLoad(false);
                }
            }

        });
    }

    private void loadFirstPage() {
        // Paging state is reset before page 1 so bottom loading starts over from the beginning.
        listView.reset();
        listView.hideEndView();
        noMoreData = false;
        showRefreshing();
        // Pages are numbered from 1, with 15 chats per page.
        ApiClient.getInstance().getChatList(1, 15, new ApiCallback() {

            @Override
            public void onSuccess(Object t) {
                onFirstPage((List<Chat>) t);
            }

            public void onFirstPage(List<Chat> data) {
                if (data != null && data.size() >= 1) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    hideRefreshing();
                    removeBlankView();
                    // Each first-page load builds a new adapter, so rows appended by earlier
                    // next-page loads are replaced.
                    mAdapter = new ChatAdapter(ChatListActivity.this, data);
                    listView.setAdapter(mAdapter);
                    listView.setUpTolastPage(data.size(), 15);
                } else {
                    // A null or empty first page shows the empty view. The spinner is stopped in
                    // onCompleted.
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCompleted() {
                hideRefreshing();
            }
        });
    }

    private void loadNextPage() {
        // Takes the page number from listView and appends into the adapter created by a non-empty
        // first page.
        ApiClient.getInstance().getChatList(listView.getPage(), 15, new ApiCallback() {

            @Override
            public void onSuccess(Object t) {
                onNextPage((List<Chat>) t);
            }

            public void onNextPage(List<Chat> data) {
                if (data != null) {
                    // An empty page marks the end. Loading is switched off and noMoreData keeps
                    // onCompleted from switching it back on.
                    if (data.isEmpty()) {
                        listView.setFinishLoad(false);
                        listView.setUpTolastPage(data.size(), 15);
                        noMoreData = true;
                    } else {
                        mAdapter.getChats().addAll(data);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Bottom loading is re-armed after every page unless the end was reached. A null
                // page leaves it re-armed.
                if (!noMoreData) {
                    listView.setFinishLoad(true);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // returning from the chat messages screen
            case 2200:

                // Skips the update when nothing was tapped or the list has shrunk below the tapped
                // index since.
                if (selectedPosition != -1 && selectedPosition < mAdapter.getChats().size()) {
                    Intent i = new Intent();
                    // The result is set on every return and carries the cumulative count, not just
                    // this chat's.
                    i.putExtra("readed_count", readedCount);
                    setResult(Activity.RESULT_OK, i);
                    Chat chat = mAdapter.getChat(selectedPosition);
                    if (chat != null) {
                        chat.unread_messages_count = 0;
                        if (data != null) {
                            Serializable ser = data.getSerializableExtra("key_data");
                            if (ser != null && ser instanceof ChatMessage) {
                                ChatMessage chatMessage = (ChatMessage) ser;
                                // A new or missing preview text updates the preview and moves the
                                // chat to the top. An unchanged text only refreshes the list.
                                if (TextUtils.isEmpty(chat.last_message_content) || !chat.last_message_content.equals(chatMessage.content)) {
                                    chat.last_message_content = chatMessage.content;
                                    chat.last_message_created_at = chatMessage.created_at;
                                    chat.lastUnSendMessage = chatMessage.lastUnSendContent;
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                    // Leaves the switch, so an unchanged chat keeps its place.
                                    break;
                                }
                            }
                        }
                        // Moves the chat to index 0. Example: a chat at 4 goes to 0 and rows 0 to
                        // 3 shift down by one.
                        mAdapter.getChats().remove(selectedPosition);
                        mAdapter.getChats().add(0, chat);
                        // The scroll position uses the old index, while the chat itself now sits
                        // at index 0.
                        listView.setSelection(selectedPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }

    }

}
