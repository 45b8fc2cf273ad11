/*
 * Shows a paged list of chats fetched from the chats URL 15 at a time over Volley: pull-to-refresh
 * and any chat data change reload page one, and reaching the list bottom fetches the next page.
 * Each full load builds a new ChatListAdapter, later pages are appended to its data list, and taps
 * and long presses index into that list by position. Opening a chat records its position and adds
 * its unread count to a running total. When a result with request code 2200 comes back, that row
 * is updated in place and the total is returned as this activity's result. A long press offers
 * deletion, which removes the row locally in the DELETE response listener and switches to the
 * empty view when no rows remain.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.adapter.ChatListAdapter;
import com.sybevik.jianshu.common.observer.ChatDataObserver;
import com.sybevik.jianshu.common.event.bus.EventBus;
import com.sybevik.jianshu.entity.Chat;
import com.sybevik.jianshu.entity.ChatMessage;
import com.sybevik.jianshu.request.ApiErrorListener;
import com.sybevik.jianshu.request.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.ListDialog;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.List;

/**
 * Implements OnChangeListener so the ChatDataObserver built in onCreate can call back
 * onChatDataChanged.
 */
public class ChatListActivity extends BaseActivity2 implements
        ChatDataObserver.OnChangeListener {

    // widget part
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewLisOnBottom listViewMessages;
    private View emptyView;

    // data part
    private ChatListAdapter chatAdapter;
    private ChatDataObserver chatDataObserver;
    /**
     * Running sum of unread_messages_count over every chat tapped; nothing here resets it, so
     * opening chats with 3 and then 2 unread reports 5 as readed_count.
     */
    private int unreadCount = 0;

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister in onDestroy; chatDataObserver already exists because
        // onCreate runs before onStart.
        EventBus.getInstance().register(chatDataObserver);
    }

    @Override
    public void onChatDataChanged() {
        // A change reloads from page one and replaces the adapter rather than patching single
        // rows.
        loadChats();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(chatDataObserver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_chat_list);

        // Must be created before onStart registers it with the EventBus.
        chatDataObserver = new ChatDataObserver(this);
        initView();
        // Runs after initView because loadChats calls reset on listViewMessages and passes
        // swipeRefreshLayout to the request.
        loadChats();
    }

    @Override
    protected void initView() {
        super.initView();

        setupTitlebar();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_message);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        listViewMessages = (ListViewLisOnBottom) findViewById(R.id.listview_message);
        // Reaching the bottom of the list calls loadMoreChats through scrollToBottomListener.
        listViewMessages.setListenerOnBottom(true, true, this,
                scrollToBottomListener);
        listViewMessages.setOnItemClickListener(itemClickListener);
        listViewMessages.setOnItemLongClickListener(itemLongClickListener);

        // Shown in place of swipeRefreshLayout whenever there are no chats.
        emptyView = (View) findViewById(R.id.ll_to_top);
    }

    private TitlebarFragment.OnTitlebarClickListener titlebarClickListener = new TitlebarFragment.OnTitlebarClickListener() {

        @Override
        public boolean onClick(View v) {
            return false;
        }

        @Override
        public void onMenuClick(View v, int id) {
            switch (id) {
                case R.id.menu_write_message:
                    ChatUsersActivity.start(ChatListActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private void setupTitlebar() {
        // Adds the text menu whose id onMenuClick matches to open ChatUsersActivity.
        titlebarFragment.addTextMenu(R.string.xie_jian_xin, R.id.menu_write_message);
        titlebarFragment.setOnTitlebarClickListener(titlebarClickListener);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadChats();
        }
    };

    private ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView view) {
            loadMoreChats();
        }
    };

    /**
     * -1 means no chat has been opened; onActivityResult also checks it against the data size,
     * since rows may have been deleted or reloaded after the tap.
     */
    private int selectedPosition = -1;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            selectedPosition = position;
            unreadCount += chatAdapter.getData().get(selectedPosition).unread_messages_count;

            // Passes the tapped chat's user and its unsent draft text to the message screen.
            ChatMessagesActivity.start(ChatListActivity.this, chatAdapter
                            .getData().get(position).user,
                    chatAdapter.getData().get(position).lastUnSendMessage);
        }
    };

    /**
     * Remembers the long-pressed row for the dialog callback and the delete response; set back to
     * -1 once the row is removed.
     */
    private int longClickPosition = -1;
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            longClickPosition = position;
            // The dialog has a single entry, so position 0 is the delete action.
            ListDialog listDialog = new ListDialog(ChatListActivity.this,
                    new int[]{R.string.shan_chu_dui_hua},
                    new ListDialog.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, int pos) {
                            switch (pos) {
                                case 0:
                                    // The chat id is read when the entry is chosen; the row index
                                    // is read again when the response arrives.
                                    deleteChat(chatAdapter.getData()
                                            .get(longClickPosition).id);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            listDialog.show();
            // Returning true consumes the long press so no normal item click follows.
            return true;
        }
    };

    private void deleteChat(long chatId) {
        String deleteUrl = ApiUrls.getDeleteChatUrl(chatId);
        ApiRequest deleteChatRequest = new ApiRequest(
                Request.Method.DELETE, deleteUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any server message is shown as a toast, and the row is removed whether or not a
                // message was present.
                String hint = ApiUrls.parseMessage(response);
                if (hint != null) {
                    ToastUtil.show(ChatListActivity.this, hint,
                            -1);
                }
                // successful delete
                if (longClickPosition != -1) {
                    // The -1 guard means a response arriving after the index was reset removes
                    // nothing.
                    chatAdapter.getData().remove(longClickPosition);
                    chatAdapter.notifyDataSetChanged();

                    // Deleting the last chat hides the list, shows the empty view and calls
                    // setFinishLoad(false) on the list.
                    if (chatAdapter.getCount() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout
                                .setVisibility(View.GONE);
                        listViewMessages.setFinishLoad(false);
                    }
                    longClickPosition = -1;
                }
            }
        }, new ApiErrorListener());
        deleteChatRequest.setRequestCallback(new ApiRequest.RequestCallback() {

            @Override
            public void onFinish(boolean isSuccess) {

            }
        });

        VolleyHelper.prepareRequest(deleteChatRequest);
        RequestQueue queue = VolleyHelper
                .getRequestQueue(this);
        // Every request from this activity gets the same tag, its hash code, so Volley's
        // cancelAll(tag) can match them as a group.
        deleteChatRequest.setTag(hashCode());
        queue.add(deleteChatRequest);
        queue.start();
    }

    private void loadChats() {
        // Resets paging before requesting page 1, so later loadMoreChats calls continue from the
        // page the list tracks.
        listViewMessages.reset();

        String url = ApiUrls.getChatsUrl(1, 15);
        ApiRequest loadChatsRequest = new ApiRequest(Request.Method.GET, url,
                swipeRefreshLayout, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The body is parsed as a list of Chat; a null result and an empty list both take
                // the empty-view branch.
                List<Chat> data = (List<Chat>) JsonUtil.fromJson(response,
                        null, new TypeToken<List<Chat>>() {
                        }.getType());
                if (data != null && data.size() >= 1) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    onContentLoaded();
                    // A new adapter replaces the old one, dropping any pages appended earlier.
                    chatAdapter = new ChatListAdapter(
                            ChatListActivity.this, data);
                    listViewMessages.setAdapter(chatAdapter);

                    // Hands the number of rows received and the page size of 15 to the list's
                    // paging state.
                    listViewMessages.setUpTolastPage(data.size(), 15);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            }
        }, new ApiErrorListener());

        VolleyHelper.prepareRequest(loadChatsRequest);
        RequestQueue queue = VolleyHelper
                .getRequestQueue(this);
        loadChatsRequest.setTag(hashCode());
        queue.add(loadChatsRequest);
        queue.start();
    }

    private void loadMoreChats() {
        // Requests the page number kept by listViewMessages, with the same size of 15 as
        // loadChats.
        String url = ApiUrls.getChatsUrl(listViewMessages.getPage(), 15);
        ApiRequest loadMoreChats = new ApiRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        List<Chat> data = (List<Chat>) JsonUtil.fromJson(
                                response, null,
                                new TypeToken<List<Chat>>() {
                                }.getType());
                        // A null parse leaves the list unchanged; an empty page appends nothing
                        // but still updates paging.
                        if (data != null) {
                            chatAdapter.getData().addAll(data);
                            chatAdapter.notifyDataSetChanged();
                            listViewMessages.setUpTolastPage(data.size(),
                                    15);
                        }
                    }
                }, new ApiErrorListener());

        // Reports success or failure to the list so it can end its loading-more state.
        loadMoreChats.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                listViewMessages.setFinishLoad(isSuccess);
            }
        });

        VolleyHelper.prepareRequest(loadMoreChats);
        RequestQueue queue = VolleyHelper
                .getRequestQueue(this);
        loadMoreChats.setTag(hashCode());
        queue.add(loadMoreChats);
        queue.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2200 is handled; other results are ignored.
        switch (requestCode) {
            case 2200:
                if (selectedPosition != -1
                        && selectedPosition < chatAdapter.getData().size()) {
                    Intent intent = new Intent();
                    // Returns the accumulated unreadCount to the caller under "readed_count".
                    intent.putExtra("readed_count", unreadCount);
                    setResult(Activity.RESULT_OK, intent);

                    Chat readedChat = chatAdapter.getItemAt(selectedPosition);
                    if (data != null) {
                        // A ChatMessage under "key_data" updates the row's last message text, its
                        // time and its unsent draft.
                        Serializable extra = data
                                .getSerializableExtra("key_data");
                        if (extra != null && extra instanceof ChatMessage) {
                            ChatMessage latestChatMessage = (ChatMessage) extra;
                            readedChat.last_message_content = latestChatMessage.content;
                            readedChat.last_message_created_at = latestChatMessage.created_at;
                            readedChat.lastUnSendMessage = latestChatMessage.lastUnSendContent;
                        }
                    }

                    // The unread count is cleared whether or not a message came back.
                    readedChat.unread_messages_count = 0;
                    chatAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Starts the screen for a result with request code 2230.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChatListActivity.class);
        activity.startActivityForResult(intent,
                2230);
    }
}
