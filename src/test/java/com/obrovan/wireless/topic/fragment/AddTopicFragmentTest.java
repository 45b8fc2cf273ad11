package com.obrovan.wireless.topic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sybevik.jianshu.core.http.models.TopicModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.obrovan.group.R;
import com.obrovan.wireless.topic.contract.IGroupData;
import com.obrovan.wireless.topic.contract.ManageTopicContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The add-topic form: a topic needs a title, and typed text is not dropped without asking. */
@RunWith(RobolectricTestRunner.class)
public class AddTopicFragmentTest {

    public static class Host extends AppCompatActivity implements IGroupData, ManageTopicContract.Callback {
        public long getGroupId() { return 7; }
        public int getGroupRole() { return 1; }
        public void onAddTopicSuccess(TopicModel newTopic) { }
        public void onSortTopicsSuccess() { }
    }

    @Test
    public void publishingWithoutTitleOnlyAsksForOneAndBackAsksWhileTextIsTyped() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.theme_day);
        Host host = controller.setup().get();
        AddTopicFragment fragment = new AddTopicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(fragment.onBackPressed());
        PayFixture.idleUntil(() -> host.findViewById(R.id.tv_action_right).getWidth() > 0);
        assertTrue(PayFixture.touch(host.findViewById(R.id.tv_action_right)));
        ShadowLooper.idleMainLooper();
        assertEquals("请填写话题名称", ShadowToast.getTextOfLatestToast());

        ((EditText) host.findViewById(R.id.et_topic_title)).setText("读书会");
        assertFalse(fragment.onBackPressed());
    }
}
