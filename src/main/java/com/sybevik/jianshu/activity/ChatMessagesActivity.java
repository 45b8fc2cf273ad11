/*
 * Shows a one-on-one chat and keeps it current by polling. requestData loads the latest 15
 * messages into a new adapter and starts pollNewMessages, which reschedules itself every 5 seconds
 * through pollRunnable on a main-looper handler. onResume restarts the polling and onStop and
 * onDestroy cancel it. A send click builds a local message with a random uuid and queues it in
 * pendingMessages and in the adapter's sending list. sendMessage then posts the queued messages
 * one at a time, chaining the next one from onCompleted. When a poll returns a message with the
 * same uuid, the local copy is dropped in favour of the fetched one. Scrolling to the top loads
 * older pages, and finish hands back the last message with the unsent draft as the activity
 * result.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.widget.LinearLayoutDetectSKChange;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.common.widget.window.ListPopupWindow;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.messages.chat.adapter.ChatMessageAdapter;
import com.sybevik.jianshu.ui.push.xiaomi.XiaoMiMessageParser;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.sybevik.jianshu.ui.user.settings.blacklist.BlacklistHelper;
import com.sybevik.jianshu.util.login.LoginGuard;
import com.obrovan.jshulib.rxbus.events.EmptyEventD;
import com.obrovan.jshulib.utils.ReportUserUtil;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.LogUtil;

public class ChatMessagesActivity extends BaseJianShuActivity {
    private JSSwipeRefreshLayout refreshLayout;
    private UserRB currentUser;
    private UserRB chatUser;
    private ListView messageListView;
    private ChatMessageAdapter messageAdapter;
    private View sendButton;
    private EditText inputEditText;
    private ListPopupWindow moreMenuPopup;
    /**
     * sendMessage's completion removes the finished message and sends element 0 next, so list
     * order is send order.
     */
    private List<ChatMessage> pendingMessages = new ArrayList<ChatMessage>(4); //存放已经输入文字，然后已经点击发送，准备发送的队列
    /**
     * Assigned on every send click, not only when login is needed; onActivityResult for request
     * 2320 resends it and always clears it.
     */
    private ChatMessage pendingSendMessage; // 当前正准备发去登录界面，登录后重新发送
    /**
     * Cleared in each request's onCompleted and set again at once if the queue still holds
     * messages, so only one send request is in flight.
     */
    private boolean isSending = false; //标记当前发送动作是否完成(网络请求是否完成，包含挨个挨个发送队列中的message)
    /**
     * Set to true only when an older-page request returns nothing, and nothing resets it, so
     * paging stops for the rest of this activity.
     */
    private boolean noMoreOlderMessages = false;
    private boolean isRequestingData = false;
    private boolean isLoadingOlder = false;
    /**
     * Runs pollRunnable on the UI thread; onDestroy nulls it, which makes any later poll
     * onCompleted skip rescheduling and ends the loop.
     */
    private Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts from the intent's last_un_send_message extra and then follows every edit through the
     * text watcher, so finish can return it.
     */
    private String draftText; // 输入的文字
    /**
     * Read from the KEY_BOOLEAN extra, which startChat sets to true; when true, onDestroy posts an
     * EmptyEventD.
     */
    private boolean openedFromPush = false;

    /**
     * Needs chatUser to be non-null, which onCreate checks before calling initView.
     */
    private void initTitlebar() {
        titlebarFragment.addImageMenuItemFromRes(R.drawable.zw_icon_more, R.id.menu_more);
        titlebarFragment.setTitleText(chatUser.getNickname());
        titlebarFragment.setOnMenuClickListener(titlebarListener);
    }

    /**
     * Null-checked because refreshLayout is only assigned in initView.
     */
    private void hideRefreshing() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    /**
     * Each poll's onCompleted posts this again 5000 ms later, so polling continues until the
     * handler is cleared or nulled.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollNewMessages();
        }
    };

    /**
     * Needs a non-null messageAdapter. With no rows it fetches the latest 15 messages. Otherwise
     * it asks for up to 15 messages newer than the last row, passing its created_at plus one: a
     * last row at 1000 gives 1001.
     */
    private void pollNewMessages() {
        List<ChatMessage> items = messageAdapter.getMessages();
        if (items.size() == 0) {
            ApiManager.getInstance().getChatMessages(chatUser.id, 15, new DefaultHttpCallback<List<ChatMessage>>() {
                @Override
                public void onSuccess(List<ChatMessage> chatMessages) {
                    appendNewMessages(filterMessages(chatMessages));
                }

                @Override
                public void onCompleted() {
                    // Reschedules after each request; once onDestroy has nulled pollHandler,
                    // nothing is posted and polling stops.
                    if (pollHandler != null) {
                        pollHandler.postDelayed(pollRunnable, 5000);
                    }
                }
            });
        } else {
            ChatMessage last = items.get(items.size() - 1);
            ApiManager.getInstance().getNewerChatMessages(chatUser.id, 15, last.created_at + 1, new DefaultHttpCallback<List<ChatMessage>>() {
                @Override
                public void onSuccess(List<ChatMessage> chatMessages) {
                    appendNewMessages(filterMessages(chatMessages));
                }

                @Override
                public void onCompleted() {
                    if (pollHandler != null) {
                        pollHandler.postDelayed(pollRunnable, 5000);
                    }
                }
            });
        }
    }

    /**
     * Merges polled messages into the adapter. It drops local sending copies and stored rows that
     * share a uuid with an incoming message, appends the incoming list, and then either scrolls to
     * the bottom or shows a new-message toast.
     */
    private void appendNewMessages(List<ChatMessage> chatMessages) {
        if (chatMessages == null) return;
        if (chatMessages.size() < 1) return;

        // Counts how many rows are really new. For example, 3 incoming messages, one of which
        // echoes a local sending message, leave 2 after the subtraction below.
        int listLastPosition = chatMessages.size(); // 粗暴的计算出列表有多少条未读消息,并显示在下方
        List<ChatMessage> messagesToRemove = null;
        // Matches by uuid, which sendMessage updates to the server's value on success, so a
        // confirmed message's echo replaces its local copy.
        for (ChatMessage sendingMessage : messageAdapter.getSendingMessages()) {
            for (ChatMessage chatMessage : chatMessages) {
                if (chatMessage.uuid.equals(sendingMessage.uuid)) {
                    if (messagesToRemove == null)
                        messagesToRemove = new ArrayList<>();
                    messagesToRemove.add(sendingMessage);
                }
            }
        }

        if (messagesToRemove != null) {
            listLastPosition = listLastPosition - messagesToRemove.size();

            for (ChatMessage message : messagesToRemove) {
                LogUtil.logWarnFor(this,"清除发送成功的 message = "+message);
                messageAdapter.removeSendingMessage(message);
            }
        }

        if (messageAdapter.getMessages() != null) {
            // Uses the iterator so matching stored rows can be removed while walking the list.
            Iterator<ChatMessage> iterator = messageAdapter.getMessages().iterator();
            while (iterator.hasNext()) {
                ChatMessage existingMessage = iterator.next();
                //进入此Activity之前是发送报错状态,此时收到刚发送成功的消息push
                for (ChatMessage receivedMessage : chatMessages) {
                    if (receivedMessage.uuid.equals(existingMessage.uuid)) {
                        iterator.remove();
                    }
                }
            }
        }

        messageAdapter.getMessages().addAll(chatMessages);
        messageAdapter.notifyDataSetChanged();

        LogUtil.logFor(this,"getLastVisiblePosition = "+messageListView.getLastVisiblePosition() +"  "+ messageListView.getCount()+"  "+chatMessages.size() + " "+listLastPosition);
        //如果滑动过程中停滞在列表位置，有新消息加入，提示有新消息然后停留在列表位置
        if (messageListView.getLastVisiblePosition() != messageListView.getCount() - listLastPosition - 1) {
            for (ChatMessage message : chatMessages) {
                //只对对方发来的消息提示
                if (message.user.id != currentUser.id) {
                    SafeToast.showShort(this, getString(R.string.has_new_message));
                    break;
                }
            }
        } else {
            messageListView.smoothScrollToPosition(messageListView.getCount() - 1);
        }
    }


    /**
     * Pages backwards using the first row's created_at as the cursor. The two flags block
     * overlapping or pointless requests, and an empty list gives no cursor, so it only stops the
     * spinner.
     */
    private void loadOlderMessages() {
        if (noMoreOlderMessages || isLoadingOlder) {
            return;
        }
        isLoadingOlder = true;

        if (messageAdapter.getMessages() == null
                || messageAdapter.getMessages().size() < 1) {
            refreshLayout.setRefreshing(false);
            isLoadingOlder = false;
            return;
        }

        ApiManager.getInstance().getChatMessages(chatUser.id, 15, messageAdapter.getMessages().get(0).created_at, new DefaultHttpCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> chatMessages) {
                if (chatMessages == null || chatMessages.isEmpty()) {
                    // An empty page marks the end of history permanently; messages that are all
                    // filtered out still count as a page.
                    noMoreOlderMessages = true;
                    return;
                }
                List<ChatMessage> list = filterMessages(chatMessages);
                messageAdapter.getMessages().addAll(0, list);
                messageAdapter.notifyDataSetChanged();

                // Keeps the previously first row in view: after 15 older rows are prepended,
                // selecting index 15 shows that same row.
                messageListView.setSelection(list.size());
            }

            @Override
            public void onCompleted() {
                hideRefreshing();
                isLoadingOlder = false;
            }
        });
    }

    /**
     * Builds the popup once and then toggles it. The block label is fixed when the popup is built
     * from is_blocking_user, so the toggle callbacks null the popup to force a rebuild with the
     * new label.
     */
    private void showMoreMenu() {
        if (moreMenuPopup == null) {
            moreMenuPopup = new ListPopupWindow(this);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            theme.resolveAttribute(R.attr.icon_theme, typedValue, true);

            String[] listViewStrKey = new String[]{"name", "img_indicate"};
            int[] listViewViewId = new int[]{R.id.text_menu_name, R.id.img_menu_indicate_icon};
            // Item 0 is report and item 1 is block or unblock, matching the positions handled in
            // menuItemClickListener.
            int[] valueRes = new int[]{ R.string.ju_bao_yong_hu,(chatUser.is_blocking_user ? R.string.jie_chu_hei_ming_dan : R.string.jia_ru_hei_ming_dan)};

            List<Map<String, Object>> data = new ArrayList<>(2);
            for (int i = 0; i < 2; i++) {
                Map<String, Object> menuItem = new HashMap<String, Object>(2);
                menuItem.put(listViewStrKey[0], getString(valueRes[i]));
                data.add(menuItem);
            }

            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_common_menu_simple, listViewStrKey, listViewViewId);
            moreMenuPopup.setAdapter(adapter);
            moreMenuPopup.setAnchorView(titlebarFragment.findChildView(R.id.menu_more));

            // typedValue is reused; each resolveAttribute overwrites resourceId before it is read
            // on the next line.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            moreMenuPopup.setListSelector(getResources().getDrawable(typedValue.resourceId));
            theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
            moreMenuPopup.setBackgroundDrawable(getResources().getDrawable(typedValue.resourceId));
            moreMenuPopup.setDropDownGravity(Gravity.END);
            // Offsets and width are given in dp and converted to pixels; on a display with density
            // 2.0, 180 dp becomes 360 px.
            moreMenuPopup.setVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
            moreMenuPopup.setHorizontalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4, getResources().getDisplayMetrics()));
            moreMenuPopup.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()));
            moreMenuPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
            LogUtil.logVerboseFor(this, " list with = " + moreMenuPopup.getListView());
            moreMenuPopup.setModal(true);
            moreMenuPopup.setOnItemClickListener(menuItemClickListener);
        }

        if (moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        } else {
            moreMenuPopup.show();
        }
    }

    /**
     * Drops every pending runnable on pollHandler, which here means the scheduled pollRunnable.
     */
    private void stopPolling() {
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Needs messageAdapter, which is safe because the send button stays disabled until requestData
     * has built the adapter. The message is queued for sending and also shown at once as a sending
     * row.
     */
    public void addMessage(ChatMessage chatMessage) {
        pendingMessages.add(chatMessage);
        messageAdapter.addSendingMessage(chatMessage);
        messageAdapter.notifyDataSetChanged();
        messageListView.smoothScrollToPosition(messageAdapter.getCount() - 1);
    }

    /**
     * Returns a message for the caller to preview. It uses the last sending message if that one
     * has state 0, otherwise the last stored message, and attaches the current draft. The adapter
     * check covers finish being called from onCreate before any adapter exists.
     */
    @Override
    public void finish() {
        if (messageAdapter != null) {
            List<ChatMessage> sendingMessages = messageAdapter.getSendingMessages();
            if (sendingMessages != null && sendingMessages.size() > 0) {
                ChatMessage last = sendingMessages.get(sendingMessages.size() - 1);
                if (last.state == 0) {
                    last.lastUnSendContent = draftText;
                    setResultWithMessage(last);
                } else {
                    List<ChatMessage> messages = messageAdapter.getMessages();
                    if (messages != null && messages.size() > 0) {
                        messages.get(messages.size() - 1).lastUnSendContent = draftText;
                        setResultWithMessage(messages.get(messages.size() - 1));
                    }
                }
            } else {
                List<ChatMessage> messages = messageAdapter.getMessages();
                if (messages != null && messages.size() > 0) {
                    messages.get(messages.size() - 1).lastUnSendContent = draftText;
                    setResultWithMessage(messages.get(messages.size() - 1));
                }
            }
        }

        super.finish();
    }

    /**
     * Builds the adapter from the latest 15 messages; isRequestingData stops overlapping loads. It
     * runs from onCreate, onNewIntent and the scroll listener, and each success replaces the whole
     * adapter.
     */
    private void requestData() {
        if (isRequestingData) return;
        isRequestingData = true;
        ApiManager.getInstance().getChatMessages(chatUser.id, 15, new DefaultHttpCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> chatMessages) {
                // A null result leaves messageAdapter null, so the scroll listener's next
                // idle-at-top event calls requestData again rather than paging.
                if (chatMessages == null) return;
                messageAdapter = new ChatMessageAdapter(filterMessages(chatMessages), ChatMessagesActivity.this);
                messageListView.setAdapter(messageAdapter);
                // Uses the unfiltered size, so 15 received messages select index 14.
                messageListView.setSelection(chatMessages.size() - 1);
                // Starts the 5-second poll loop and then enables sending, now that an adapter
                // exists for addMessage.
                pollNewMessages();

                ProgressHelper.setEnabled(sendButton, true);
            }

            @Override
            public void onCompleted() {
                hideRefreshing();
                isRequestingData = false;
            }
        });
    }

    /**
     * Skips null entries and keeps only messages written by one of the two chat participants; each
     * kept message's user must be non-null to read its id.
     */
    private List<ChatMessage> filterMessages(List<ChatMessage> chatMessages) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        for (ChatMessage message : chatMessages) {
            if (message == null) continue;
            long userId = message.user.id;
            if (userId == chatUser.id || userId == currentUser.id) {
                list.add(message);
            }
        }
        return list;
    }

    private TitlebarFragment.MenuClickListener titlebarListener = new TitlebarFragment.MenuClickListener() {
        @Override
        public boolean onClick(View v) {
            return false;
        }

        @Override
        public void onMenuClick(View v, int menuId) {
            if (menuId == R.id.menu_more) {
                showMoreMenu();
            }
        }
    };

    /**
     * Runs after onCreate has resolved chatUser and draftText, so the title and the restored draft
     * can use them.
     */
    @Override
    protected void initView() {
        super.initView();

        initTitlebar();

        inputEditText = (EditText) findViewById(com.obrovan.haruki.R.id.edit_message);

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the top in the idle state either retries the first load, when no
                // adapter exists, or loads the next older page.
                if (view.getFirstVisiblePosition() == 0
                        && scrollState == SCROLL_STATE_IDLE) {
                    if (messageAdapter == null) {
                        requestData();
                    } else {
                        loadOlderMessages();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        messageListView = (ListView) findViewById(com.obrovan.haruki.R.id.listview_chat);
        messageListView.setOnScrollListener(scrollListener);

        refreshLayout = (JSSwipeRefreshLayout) findViewById(com.obrovan.haruki.R.id.swipelayout_chat);
        // Disabled so there is no pull gesture; the spinner is only ever turned off here.
        refreshLayout.setEnabled(false);

        LinearLayoutDetectSKChange layout = (LinearLayoutDetectSKChange) findViewById(com.obrovan.haruki.R.id.root_linear);
        // When the keyboard appears and messages are loaded, jumps to the last row 400 ms later.
        layout.setOnSoftKeyboardChangeListener(new LinearLayoutDetectSKChange.OnSoftKeyboardChangeListener() {
            @Override
            public void onChange(boolean show) {
                LogUtil.logFor(this, "LinearLayoutDetectSKChange onChange : " + show);
                if (show) {
                    if (messageAdapter != null) {
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messageListView.setSelection(messageAdapter.getCount() - 1);
                            }
                        }, 400);
                    }
                }
            }
        });

        sendButton = findViewById(com.obrovan.haruki.R.id.text_post_message);
        // Stays disabled until requestData succeeds, so sends cannot reach a null adapter.
        ProgressHelper.setEnabled(sendButton, false);

        if (!TextUtils.isEmpty(draftText)) {
            inputEditText.setText(draftText);
            inputEditText.setSelection(draftText.length());
        }

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field after a send also runs this, which resets draftText to an
                // empty string.
                if (s != null) {
                    ChatMessagesActivity.this.draftText = s.toString();
                }
            }
        });
    }

    /**
     * For request 2320 with RESULT_OK, pendingSendMessage is moved out of the sending list, queued
     * again and sent. Any other result code only clears it. Exceptions are swallowed, and the
     * finally block always clears the pending message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2320) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingSendMessage != null) {
                    try {
                        messageAdapter.getSendingMessages().remove(pendingSendMessage);
                        addMessage(pendingSendMessage);
                        sendMessage(pendingSendMessage);  //登录后重新发送消息
                        messageAdapter.notifyDataSetChanged();

                        setResult(Activity.RESULT_OK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        pendingSendMessage = null;
                    }
                }
            } else {
                pendingSendMessage = null;
            }
        }
    }

    /**
     * Order matters here. A missing current user finishes at once, chatUser comes from the extras
     * or a push payload, and a chat with yourself is refused before initView and the first load
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_chat_messages);

        currentUser = UserSessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            finish();
            return;
        }

        parseIntent(getIntent());
        if (chatUser == null) {
            SafeToast.showResId(this, R.string.user_not_exists);
            onBackPressed();

            return;
        }

        if (chatUser.id == currentUser.id) {
            SafeToast.showResId(this, R.string.user_is_you_self);
            onBackPressed();
            return;
        }

        initView();
        requestData();
    }

    @Override
    protected void onDestroy() {
        // Nulling the handler after clearing it also stops polls that finish later from posting
        // pollRunnable again.
        stopPolling();
        pollHandler = null;

        if(openedFromPush){
            EventBus.getInstance().post(new EmptyEventD());
        }
        super.onDestroy();
    }

    @Override
    public void onMyClick(View v) {
        // Rapid repeat clicks are ignored so one tap cannot send twice.
        if (ViewUtils.isRapidClick())
            return;

        if (v.getId() == com.obrovan.haruki.R.id.text_post_message) {
            String message = inputEditText.getText().toString();
            // Text made only of whitespace, such as three spaces, is rejected like empty text.
            if (TextUtils.isEmpty(message) || message.trim().isEmpty()) {
                SafeToast.showResId(this, R.string.nei_rong_kong);
                return;
            }

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.content = message;
            chatMessage.created_at = System.currentTimeMillis();
            // State 1 marks a sending message; sendMessage later sets 0 on success or -1 on
            // failure. The random uuid is how polled messages are matched back to this local copy.
            chatMessage.state = 1;
            chatMessage.uuid = UUID.randomUUID().toString();

            CommonUser commonUser = new CommonUser();
            commonUser.id = currentUser.id;
            commonUser.avatar = currentUser.getAvatar();

            chatMessage.user = commonUser;

            inputEditText.setText("");

            pendingSendMessage = chatMessage;

            // While a send is in flight the new message is only queued; the running send's
            // onCompleted picks it up from pendingMessages.
            if (isSending) { //正在发送消息
                addMessage(chatMessage);
                return;
            }

            LogUtil.logFor(this, "message = " + pendingSendMessage);

            isSending = true;
            addMessage(chatMessage);
            sendMessage(chatMessage);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // parseIntent returns true unless it throws, so a new intent normally replaces chatUser
        // and the draft and then reloads the messages.
        if (parseIntent(intent)) {
            requestData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling resumes only after the first load; before that, requestData starts it.
        if (messageAdapter != null) {
            pollNewMessages();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (messageAdapter != null) {
            stopPolling();
        }
    }

    /**
     * The caller receives the message under KEY_DATA together with RESULT_OK.
     */
    private void setResultWithMessage(ChatMessage message) {
        Intent intent = new Intent();
        intent.putExtra("KEY_DATA", message);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Sends one message and then drains the queue: with pendingMessages holding A and B, A's
     * completion removes A and sends B. On success the server's created_at and uuid are copied
     * onto the local object, so the next poll matches and replaces it.
     */
    public void sendMessage(final ChatMessage chatMessage) {
        chatMessage.state = 1;
        LogUtil.logDebugFor(this, "requestSendMessage messageQueue = " + pendingMessages);
        Map<String, String> params = new HashMap<>(2);
        params.put("opposite_user_id", chatUser.id + "");
        params.put("content", chatMessage.content);
        params.put("uuid", chatMessage.uuid);

        ApiManager.getInstance().sendChatMessage(params, new DefaultHttpCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage message) {
                // A successful call with no message body is treated as a failed send.
                if (message == null) {
                    chatMessage.state = -1;
                    messageAdapter.notifyDataSetChanged();
                } else {
                    chatMessage.state = 0;
                    chatMessage.created_at = message.created_at;
                    chatMessage.uuid = message.uuid;

                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(this, " send message success : " + chatMessage);
                    }
                    EventTracker.trackEventAndLog(ChatMessagesActivity.this, "send_message");

                }
            }

            @Override
            public void onCompleted() {
                isSending = false;
                pendingMessages.remove(chatMessage);
                LogUtil.logDebugFor(this, "onEnd messageQueue = " + pendingMessages);
                if (pendingMessages.size() > 0) {
                    isSending = true;
                    sendMessage(pendingMessages.get(0));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                chatMessage.state = -1;
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Position 0 reports the user and position 1 toggles blocking. Unblocking calls toggleBlock
     * directly, while blocking calls confirmToggleBlock. Both callbacks store the new state and
     * drop the popup so its label is rebuilt.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            moreMenuPopup.dismiss();
            switch (position) {
                case 0:
                    ReportUserUtil.report(ChatMessagesActivity.this, ReportUserUtil.ReportObjectType.user, chatUser.id);

                    break;
                case 1:
                    if (chatUser.is_blocking_user) {
                        BlacklistHelper.toggleBlock(ChatMessagesActivity.this, chatUser.is_blocking_user, chatUser.id, ChatMessagesActivity.this, new BlacklistHelper.ToggleCallback() {
                            @Override
                            public void onToggled(boolean is_blocking_user) {
                                chatUser.is_blocking_user = is_blocking_user;
                                moreMenuPopup = null;
                            }
                        });
                    } else {
                        BlacklistHelper.confirmToggleBlock(ChatMessagesActivity.this, chatUser.is_blocking_user, chatUser.id, ChatMessagesActivity.this, new BlacklistHelper.ToggleCallback() {
                            @Override
                            public void onToggled(boolean is_blocking_user) {
                                chatUser.is_blocking_user = is_blocking_user;
                                moreMenuPopup = null;
                            }
                        });
                    }

                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Does nothing for a null user. The KEY_BOOLEAN extra makes this screen post EmptyEventD when
     * it is destroyed, and no result is requested.
     */
    public static void startChat(Context context, UserRB chatUser) {
        if (chatUser == null) {
            return;
        }

        Intent intent = new Intent(context, ChatMessagesActivity.class);
        intent.putExtra("KEY_DATA", chatUser);
        intent.putExtra("KEY_BOOLEAN", true);

        context.startActivity(intent);
    }

    public static void startChatForResult(Activity activity, UserRB chatUser) {
        startChatWithDraft(activity, chatUser, null);
    }

    /**
     * Only starts the chat when requireLogin returns true, using request code 2200; a non-empty
     * draft goes in last_un_send_message, where parseIntent reads it back.
     */
    public static void startChatWithDraft(Activity activity, UserRB chatUser, String unSendMessage) {
        if (LoginGuard.requireLogin(activity)) {
            Intent intent = new Intent(activity, ChatMessagesActivity.class);
            intent.putExtra("KEY_DATA", chatUser);
            if (!TextUtils.isEmpty(unSendMessage)) {
                intent.putExtra("last_un_send_message", unSendMessage);
            }
            activity.startActivityForResult(intent, 2200);
        }
    }

    /**
     * Fills chatUser, draftText and openedFromPush from the intent, falling back to the user in a
     * Xiaomi push payload when KEY_DATA is absent. An absent draft extra sets draftText to null.
     * Any Throwable makes it return false, and fields already assigned keep their new values.
     */
    private boolean parseIntent(Intent intent) {
        try {
            chatUser = (UserRB) intent.getSerializableExtra("KEY_DATA");
            draftText = (String) intent.getSerializableExtra("last_un_send_message");
            
            openedFromPush = intent.getBooleanExtra("KEY_BOOLEAN",false);

            if (chatUser == null) {
                MiPushMessage payload = XiaoMiMessageParser.parsePushMessage(intent);
                Chat chat = XiaoMiMessageParser.getChat(payload);
                if (chat != null) {
                    chatUser = chat.user;
                }
            }

            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
