package com.sybevik.jianshu.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.messages.other.fragment.MessageCommonListFragment;
import com.sybevik.jianshu.ui.messages.other.fragment.RewardNotificationFragment;
import com.obrovan.haruki.R;

import java.util.ArrayList;

/**
 * The notifications of one kind (comments, likes, follows, money, other), opened from the message
 * tab through the business bus and from a tapped push notification.
 */
public class InteractiveMessageActivity extends BaseJianShuActivity {

    public static void start(Activity activity, NotificationTypes.TYPES types) {
        Intent intent = new Intent(activity, InteractiveMessageActivity.class);
        intent.putExtra("KEY_TYPE", types);
        activity.startActivity(intent);
    }

    public static void startFromNotification(Activity activity, NotificationTypes.TYPES types) {
        start(activity, types);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_message);
        NotificationTypes.TYPES type = (NotificationTypes.TYPES) getIntent().getSerializableExtra("KEY_TYPE");
        Fragment fragment;
        if (type == NotificationTypes.TYPES.MONEY) {
            fragment = RewardNotificationFragment.newInstance();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_TYPE", type);
            bundle.putStringArrayList("KEY_DATA", typesOf(type));
            bundle.putBoolean("KEY_BOOLEAN", true);
            fragment = new MessageCommonListFragment();
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_interactive_message, fragment).commit();
    }

    private static ArrayList<String> typesOf(NotificationTypes.TYPES type) {
        if (type == NotificationTypes.TYPES.COMMENT) return NotificationTypes.typeComment;
        if (type == NotificationTypes.TYPES.LIKE) return NotificationTypes.typeLike;
        if (type == NotificationTypes.TYPES.FOLLOW) return NotificationTypes.typeFollow;
        return NotificationTypes.typeOther;
    }
}
