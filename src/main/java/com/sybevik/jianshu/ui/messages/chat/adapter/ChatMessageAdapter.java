/*
 * Drives the conversation list of a chat screen: confirmed messages first, then messages still
 * being sent. Positions below messages.size() map into messages and the rest into sendingMessages.
 * getMessage does that mapping for view types, binding and the click handlers. Each row's avatar,
 * text, failure icon and warning views are tagged with the row position, so the shared click and
 * long-click listeners can find their message. Rows written by the current user use the right-side
 * layout and all others the left. A failed message can be resent from a dialog, which hands it
 * back to the hosting ChatMessagesActivity.
 */
package com.sybevik.jianshu.ui.messages.chat.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.TextViewHandleLink;
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.SimpleDialog;
import com.sybevik.jianshu.core.http.models.ChatMessage;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.messages.chat.ChatUserListActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.adapter.ThemedAdapter;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;

public class ChatMessageAdapter extends ThemedAdapter {
    private Activity activity;

    private UserRB currentUser;

    /**
     * Confirmed messages. This is the caller's list, not a copy, so outside changes appear after
     * notifyDataSetChanged.
     */
    private List<ChatMessage> messages;

    /**
     * Messages still in flight. getMessage always places them after every entry of messages.
     */
    private List<ChatMessage> sendingMessages;

    private LayoutInflater inflater;

    /**
     * The widest a message bubble may grow, in pixels.
     */
    private int maxWidth;

    private int avatarSize;

    /**
     * Handles a long press on message text. The position tag set in getView selects the message,
     * and the menu offers copy (index 0) and forward (index 1). Both act on the text with its HTML
     * tags removed.
     */
    private View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Integer tag = (Integer) v.getTag();
            ChatMessage message = getMessage(tag);
            if (message != null) {
                new ListMenuDialog(activity, new int[]{R.string.copy, R.string.forward}, new ListMenuDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int index) {
                        switch (index) {
                            case 0: {
                                DeviceUiUtils.copyToClipboard(stripHtml(message.content), activity);
                                SafeToast.showResId(activity, R.string.content_copyed);
                                break;
                            }
                            case 1: {
                                ChatUserListActivity.start(activity, stripHtml(message.content));
                                break;
                            }
                        }
                    }
                }).show();
            }
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    };
    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Fast repeated taps are dropped. The analytics call still runs on every exit path.
            if(ViewUtils.isRapidClick()){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The tag holds the row position and the cast unboxes it. Every view using this
            // listener must therefore have been tagged in getView first.
            int tag = (int) v.getTag();
            ChatMessage message = getMessage(tag);
            if (message == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            switch (v.getId()) {
                case R.id.tv_defraud_attention_info: {//跳转己所需地址
                    UrlRouter.openUrl(activity, ApiUrls.ANTI_FRAUD_NOTICE_URL);
                    break;
                }
                // The failure icon and the text both lead to the resend dialog, which does nothing
                // unless the message failed.
                case R.id.img_failure: {
                    showResendDialog(message);
                    break;
                }
                case R.id.text_message: {
                    showResendDialog(message);
                    break;
                }
                case R.id.img_message_avatar: {
                    // Concatenation turns the user id into a string, e.g. 42 gives "42".
                    UserCenterActivity.start(activity, message.user.id + "");
                    break;
                }
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only state -1 counts as failed here. Any other state returns at once without showing a
     * dialog.
     */
    private void showResendDialog(final ChatMessage message) {
        if (message.state != -1) {
            return;
        }
        final SimpleDialog dialog = new SimpleDialog(activity, 2);
        dialog.setMessageRes(R.string.send_message_fail_prompt);
        dialog.setNegativeTextRes(com.sybevik.jianshu.R.string.qu_xiao);
        dialog.setPositiveTextRes(com.sybevik.jianshu.R.string.que_ding);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.cancel();
                // Resending relies on the hosting screen's addMessage and sendMessage. In any
                // other activity, confirming only closes the dialog.
                if (activity instanceof ChatMessagesActivity) {
                    // The message leaves the in-flight list before the activity takes it back, and
                    // then the list redraws.
                    sendingMessages.remove(message);

                    ChatMessagesActivity cma = (ChatMessagesActivity) activity;
                    cma.addMessage(message);
                    cma.sendMessage(message);

                    notifyDataSetChanged();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ChatMessage> getSendingMessages() {
        return sendingMessages;
    }

    /**
     * List.remove matches with equals and drops only the first match. The log line prints what
     * remains.
     */
    public void removeSendingMessage(ChatMessage message) {
        sendingMessages.remove(message);
        LogUtil.logFor(this, "removeSendingMessage : " + sendingMessages);
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void addSendingMessage(ChatMessage message) {
        sendingMessages.add(message);
        LogUtil.logFor(this, "addSendingMessage : " + sendingMessages);
    }

    public ChatMessageAdapter(List<ChatMessage> messages, Activity activity) {
        this.messages = messages;
        this.sendingMessages = new ArrayList<>();
        this.activity = activity;
        // Read once here. getItemViewType compares each message author's id with this user to pick
        // a side.
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        this.inflater = LayoutInflater.from(activity);

        this.avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, activity.getResources().getDisplayMetrics());
        // Screen width minus 110 dp. For example, a 1080 px screen at density 3 gives 1080 - 330 =
        // 750 px.
        this.maxWidth = (int) (ScreenUtils.getScreenWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, activity.getResources().getDisplayMetrics()));
    }

    @Override
    public Object getItem(int position) {
        // Rows are read through getMessage rather than getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: type 0 for the current user's messages and type 1 for everyone else.
        return 2;
    }

    @Override
    public int getCount() {
        // Counts both lists, e.g. 5 confirmed plus 2 sending gives 7 rows.
        return messages.size() + sendingMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getMessage returns null only when the position lies past messages and sendingMessages is
        // empty. In that case -1 is returned and getView inflates nothing.
        ChatMessage message = getMessage(position);
        if (message == null) {
            return -1;
        }
        if (message.user.id == currentUser.id) {
            return 0;
        } else {
            return 1;
        }
    }

    private ChatMessage getMessage(int position) {
        int msgSize = messages.size();
        // Example: with 5 messages and 2 sending, position 3 reads messages[3] and position 6
        // reads sendingMessages[1].
        if (position < msgSize) {
            return messages.get(position);
        }
        if (null != sendingMessages && !sendingMessages.isEmpty()) {
            return sendingMessages.get(position - msgSize);
        }
        return null;
    }

    /**
     * 筛选道html标签
     *
     * @param html html文本
     * @return 去除后String
     */
    private String stripHtml(String html) {
        String plainText = html;
        // Removes every "<...>" run, e.g. "<b>hi</b>" gives "hi". Entities such as "&amp;" are
        // left undecoded, and a lone "<" without ">" is kept.
        Pattern ps = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        Matcher ms = ps.matcher(plainText);
        boolean result = ms.find();
        if (result) {
            plainText = ms.replaceAll("");
        }
        return plainText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageViewHolder inner;
        // The type picks the layout only when a new row is inflated. A recycled convertView
        // already matches, because the list reuses rows per view type.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_chat_message_right, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_chat_message_left, parent, false);
                    break;
            }
            if (convertView != null) {
                inner = new MessageViewHolder(convertView);
                convertView.setTag(inner);
            } else {
                inner = null;
            }
        } else {
            inner = (MessageViewHolder) convertView.getTag();
        }

        ChatMessage message = getMessage(position);
        if (message != null) {
            // Tags are set again on every bind, because a recycled row may still carry an older
            // position.
            inner.avatarView.setTag(position);
            inner.contentView.setTag(position);
            // The content is parsed as HTML before display, with one space appended.
            inner.contentView.setTextHandleLink(Html.fromHtml(message.content + " "));
            ImageLoader.loadAvatar(activity, inner.avatarView, message.user.getAvatar(avatarSize, avatarSize));

            // The first row always shows its date. A later row shows a time header only when more
            // than 1000 × 3600 = 3,600,000 created_at units have passed since the row above. For
            // example, 13,700,000 after 10,000,000 shows one, but 13,000,000 does not.
            if (position == 0) {
                //第一条显示时间
                inner.timeView.setVisibility(View.VISIBLE);
                inner.timeView.setText(DateFormatUtil.formatDate(message.created_at, "- yy.MM.dd HH:mm -"));
            } else {
                ChatMessage previous = getMessage(position - 1);
                if (previous != null && message.created_at - previous.created_at > 1000L * 3600) {
                    inner.timeView.setVisibility(View.VISIBLE);
                    inner.timeView.setText(DateFormatUtil.formatDateTime(message.created_at, "- yy.MM.dd HH:mm -"));
                } else {
                    inner.timeView.setVisibility(View.GONE);
                }
            }

            // The failure icon and the warning view are looked up by id and may be missing from a
            // layout, so both are checked for null.
            if (inner.failureView != null) {
                inner.failureView.setTag(position);
                // Shown only for state -1, the same state the resend dialog requires.
                if (message.state == -1) {
                    inner.failureView.setVisibility(View.VISIBLE);
                } else {
                    inner.failureView.setVisibility(View.GONE);
                }
            }
            if (inner.warningView != null) {
                inner.warningView.setTag(position);
                inner.warningView.setMovementMethod(EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
                // An empty or null warning hides the view and clears its text, so a recycled row
                // does not keep an older warning.
                inner.warningView.setVisibility(TextUtils.isEmpty(message.warnning) ? View.GONE : View.VISIBLE);
                inner.warningView.setTextViewHTML(TextUtils.isEmpty(message.warnning) ? "" : message.warnning);
            }
        }

        return convertView;
    }

    /**
     * Not static, so it can attach the adapter's shared listeners and read maxWidth.
     */
    class MessageViewHolder {
        ImageView avatarView;
        ImageView failureView;
        EmojiTextViewFixTouchConsume warningView;
        TextViewHandleLink contentView;
        TextView timeView;

        public MessageViewHolder(View itemView) {
            avatarView = (ImageView) itemView.findViewById(R.id.img_message_avatar);
            failureView = (ImageView) itemView.findViewById(R.id.img_failure);
            contentView = (TextViewHandleLink) itemView.findViewById(R.id.text_message);
            // The movement method is set once per inflated row, not on every bind.
            contentView.setMovementMethod(ClickableSpanMovementMethod.getInstance());
            timeView = (TextView) itemView.findViewById(R.id.text_message_time);
            warningView = (EmojiTextViewFixTouchConsume) itemView.findViewById(R.id.tv_defraud_attention_info);

            if (failureView != null) {
                failureView.setOnClickListener(messageClickListener);
            }
            if (warningView != null) {
                warningView.setOnClickListener(messageClickListener);
            }
            contentView.setOnClickListener(messageClickListener);
            contentView.setOnLongClickListener(messageLongClickListener);
            avatarView.setOnClickListener(messageClickListener);
            contentView.setMaxWidth(maxWidth);
        }
    }
}
