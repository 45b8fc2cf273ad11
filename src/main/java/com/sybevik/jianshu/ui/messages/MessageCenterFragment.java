package com.sybevik.jianshu.ui.messages;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.messages.submission.SubmissionRequestActivity;
import com.obrovan.haruki.R;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusActions;

/**
 * The message tab of the main screen: one entry per kind of notification; an entry opens the
 * notification list of its kind (InteractiveMessageActivity, through the business bus).
 */
public class MessageCenterFragment extends BaseJianShuFragment {

    private static final NotificationTypes.TYPES[] ENTRY_TYPES = {NotificationTypes.TYPES.COMMENT,
            NotificationTypes.TYPES.LIKE, NotificationTypes.TYPES.FOLLOW, NotificationTypes.TYPES.REQUEST, NotificationTypes.TYPES.MONEY,
            NotificationTypes.TYPES.OTHER};
    private static final int[] ENTRY_TITLES = {R.string.message_entry_comment_i, R.string.message_entry_like_i,
            R.string.message_entry_follow_i, R.string.tou_gao_qing_qiu, R.string.message_entry_money_i, R.string.message_entry_other_i};

    public static MessageCenterFragment newInstance() {
        return new MessageCenterFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initView(View view) {
        LinearLayout entries = view.findViewById(R.id.ll_message_entries);
        for (int i = 0; i < ENTRY_TYPES.length; i++) {
            final NotificationTypes.TYPES type = ENTRY_TYPES[i];
            TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_message_entry, entries, false);
            entry.setText(ENTRY_TITLES[i]);
            entry.setOnClickListener(v -> {
                // Submission requests (collections with notes waiting for their editors) have their own page.
                if (type == NotificationTypes.TYPES.REQUEST) {
                    startActivity(new Intent(getActivity(), SubmissionRequestActivity.class));
                } else {
                    BusinessBus.post(getActivity(), BusinessBusActions.MainApp.TO_INTERACTIVITY_MESSAGE_ACTIVITY, type);
                }
            });
            entries.addView(entry);
        }
    }
}
