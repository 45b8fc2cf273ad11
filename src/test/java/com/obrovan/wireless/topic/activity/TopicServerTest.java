package com.obrovan.wireless.topic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrovan.group.R;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.obrovan.wireless.group.main.activity.GroupManageActivity;
import com.obrovan.wireless.topic.fragment.AddTopicFragment;
import com.obrovan.wireless.topic.fragment.ManageTopicMainFragment;
import com.obrovan.wireless.topic.fragment.SortTopicFragment;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.models.TopicModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** An island's topics: its founder makes one, a topic's page shows its posts and edits it, a post's writer picks one. */
@RunWith(RobolectricTestRunner.class)
public class TopicServerTest {

    private ApiServer server;
    private GroupApiService islands;
    private long island;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn(); // 林一 founded 读书岛 (its first member)
        islands = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        island = islands.requestGroupMainPage("dushu").blockingFirst().getId();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    private TopicModel topic() {
        TopicModel topic = islands.addTopic(island, "共读", "每周一本").blockingFirst();
        islands.requestForPost("dushu", null, topic.getId(), Map.of("title", "共读第一周")).blockingFirst();
        return topic;
    }

    private TopicHomepageActivity openTopic(TopicModel topic) throws Exception {
        BusinessBus.post(host, "group/startTopicHomepage/", topic.getSlug(), "其他");
        TopicHomepageActivity page = Robolectric.buildActivity(TopicHomepageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = page.findViewById(R.id.tv_topic_title);
        PayFixture.idleUntil(() -> "#共读".equals(title.getText().toString()));
        return page;
    }

    @Test
    public void founderAddsATopicToTheActiveList() throws Exception {
        islands.addTopic(island, "书单", "").blockingFirst();
        ManageTopicActivity.Companion.start(host, islands.requestGroupMainPage("dushu").blockingFirst());
        ManageTopicActivity manage = Robolectric.buildActivity(ManageTopicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View active = manage.findViewById(R.id.rv_topic_list);
        PayFixture.idleUntil(() -> PayFixture.texts(active).contains("书单")); // the list has loaded before 添加话题 is touched
        assertTrue(PayFixture.touch(manage.findViewById(R.id.tv_action_right))); // 添加话题
        PayFixture.idleUntil(() -> manage.getSupportFragmentManager().getFragments().size() > 1);
        View form = null;
        for (Fragment f : manage.getSupportFragmentManager().getFragments()) if (f instanceof AddTopicFragment) form = f.getView();
        ((EditText) form.findViewById(R.id.et_topic_title)).setText("共读");
        assertTrue(PayFixture.touch(form.findViewById(R.id.tv_action_right))); // 发布
        PayFixture.idleUntil(() -> PayFixture.texts(active).contains("共读"));

        assertEquals("共读", islands.getManageTopicList(island, "active", 1, 15).blockingFirst().get(0).getName());
        assertTrue(PayFixture.texts(active), PayFixture.texts(active).matches("共读\\|.*书单\\|.*")); // both rows shown, newest first
    }

    @Test
    public void founderClosesATopicFromItsRowInManageTopics() throws Exception {
        TopicModel topic = topic();
        Activity topics = manageTopics();
        RecyclerView rows = topics.findViewById(R.id.rv_topic_list);

        View action = rows.getChildAt(0).findViewById(R.id.iv_topic_action);
        assertTrue(action.isShown() && action.getHeight() > 0 && action.getWidth() < rows.getWidth()); // an icon of its own size, beside the row
        assertTrue(PayFixture.touch(action));
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) actions.getContentView();
        PayFixture.idleUntil(() -> items.getChildCount() == 3);
        assertEquals("编辑|关闭|删除|", PayFixture.texts(items));
        assertTrue(PayFixture.touch(items.getChildAt(1))); // 关闭
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list clicks its row once the row has shown pressed
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog d && d.getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
        PayFixture.idleUntil(() -> !PayFixture.texts(rows).contains("共读"));

        assertEquals("closed", PayFixture.row(server, "topics", topic.getId()).get("state").getAsString());
        assertTrue(PayFixture.texts(rows), !PayFixture.texts(rows).contains("共读")); // moved to the closed list
    }

    /** Island page → ⋯ → 小岛管理 → 管理话题, its rows laid out. */
    private ManageTopicActivity manageTopics() throws Exception {
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.toolbar_title);
        PayFixture.idleUntil(() -> "读书岛".contentEquals(name.getText()));
        assertTrue(PayFixture.touch(page.findViewById(R.id.action_more))); // ⋯
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("小岛管理|举报小岛|小岛岛规|", PayFixture.texts(menu));
        PayFixture.idleUntil(() -> menu.findViewById(R.id.tv_manage).getWidth() > 0); // the popup laid out
        assertTrue(PayFixture.touch(menu.findViewById(R.id.tv_manage)));
        Activity manage = Robolectric.buildActivity(GroupManageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View row = manage.findViewById(R.id.text_manage_topic);  // 话题管理 beside its count
        PayFixture.idleUntil(() -> row.findViewById(R.id.tv_right).getWidth() > 0);
        assertTrue(row.findViewById(R.id.tv_left).getWidth() > 0 && row.findViewById(R.id.tv_left).getRight() < row.findViewById(R.id.tv_right).getLeft());
        assertTrue(PayFixture.touch(row)); // 管理话题
        ManageTopicActivity topics = Robolectric.buildActivity(ManageTopicActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        RecyclerView rows = topics.findViewById(R.id.rv_topic_list);
        PayFixture.idleUntil(() -> PayFixture.texts(rows).contains("共读") && rows.getChildAt(0).getHeight() > 0);
        return topics;
    }

    @Test
    public void founderSortsTheTopicsByDraggingOneToTheTop() throws Exception {
        topic();
        islands.addTopic(island, "书单", "").blockingFirst();
        ManageTopicActivity topics = manageTopics();
        RecyclerView active = topics.findViewById(R.id.rv_topic_list);
        PayFixture.idleUntil(() -> PayFixture.texts(active).contains("共读"));
        assertTrue(PayFixture.touch(topics.findViewById(R.id.tv_sort_topic))); // 话题排序
        PayFixture.idleUntil(() -> topics.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof SortTopicFragment);
        View sort = topics.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
        RecyclerView rows = sort.findViewById(R.id.rv_topic_list);
        PayFixture.idleUntil(() -> PayFixture.texts(rows).startsWith("书单|共读|") && rows.getChildAt(1).getHeight() > 0);
        assertEquals(topics.findViewById(R.id.fl_fragment_container).getHeight(), sort.getHeight()); // no 管理话题 row below it
        assertTrue(rows.getChildAt(1).getBottom() <= rows.getHeight()); // both rows on screen

        View row = rows.getChildAt(1), handle = row.findViewById(R.id.iv_sort); // 共读, dragged by its handle above 书单 in one gesture
        PayFixture.dragUp(rows, handle.getLeft() + 1, row.getTop() + handle.getTop() + 1, row.getHeight() + 20);
        assertTrue(PayFixture.touch(sort.findViewById(R.id.tv_action_right))); // 完成
        PayFixture.idleUntil(() -> "排序已保存".equals(ShadowToast.getTextOfLatestToast()) && PayFixture.texts(active).startsWith("共读|"));

        assertTrue(PayFixture.texts(active), PayFixture.texts(active).matches("共读\\|.*书单\\|.*"));
    }

    @Test
    public void topicPageShowsItsPostsAndKeepsAnEditedIntro() throws Exception {
        TopicModel topic = topic();
        TopicHomepageActivity page = openTopic(topic);
        RecyclerView posts = page.findViewById(R.id.rv_post_list);
        PayFixture.idleUntil(() -> posts.getChildCount() > 0 && posts.getChildAt(0).findViewById(R.id.tv_post_title) != null);
        assertEquals("共读第一周", ((TextView) posts.getChildAt(0).findViewById(R.id.tv_post_title)).getText().toString());

        PayFixture.idleUntil(() -> page.findViewById(R.id.action_more) != null && page.findViewById(R.id.action_more).getWidth() > 0); // a manager's 更多
        assertTrue(PayFixture.touch(page.findViewById(R.id.action_more)));
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        PayFixture.idleUntil(() -> PayFixture.find(more, "编辑话题") != null && PayFixture.find(more, "编辑话题").getWidth() > 0);
        assertTrue(PayFixture.touch(PayFixture.find(more, "编辑话题")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // the menu's list clicks the row after its pressed state
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        EditTopicActivity edit = Robolectric.buildActivity(EditTopicActivity.class, asked.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_topic_desc)).setText("每周读一本书");
        assertTrue(PayFixture.touch(edit.findViewById(R.id.tv_action_right)));
        PayFixture.idleUntil(edit::isFinishing);
        shadowOf(page).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals("每周读一本书", islands.getTopicInfo(topic.getSlug()).blockingFirst().getIntro());
        assertEquals("每周读一本书", ((TextView) page.findViewById(R.id.tv_topic_desc)).getText().toString());
    }

    /** Rotated: the topic page the system rebuilds still lists the topic's posts. */
    @Test
    public void topicPageStillShowsItsPostsWhenRecreated() throws Exception {
        TopicModel topic = topic();
        BusinessBus.post(host, "group/startTopicHomepage/", topic.getSlug(), "其他");
        ActivityController<TopicHomepageActivity> page = Robolectric.buildActivity(TopicHomepageActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PayFixture.idleUntil(() -> PayFixture.texts(page.get().findViewById(R.id.vp_post)).contains("共读第一周"));

        page.recreate(); // rotated
        ViewPager posts = page.get().findViewById(R.id.vp_post);
        PayFixture.idleUntil(() -> PayFixture.texts(posts).contains("共读第一周"));

        assertTrue(PayFixture.texts(posts), PayFixture.texts(posts).contains("共读第一周"));
    }

    /** Joining another island while a topic page is open leaves the page's own join button as it was. */
    @Test
    public void joiningAnotherIslandLeavesTheTopicPagesJoinButton() throws Exception {
        TopicModel topic = topic();
        PayFixture.signIn("13800000002", "password2"); // not a member of 读书岛
        TopicHomepageActivity page = openTopic(topic);
        View joinTopicIsland = page.findViewById(R.id.tv_join_group);
        PayFixture.idleUntil(() -> joinTopicIsland.getVisibility() == View.VISIBLE);

        BusinessBus.post(page, "group/startGroupDetail/", "sheying", "摄影岛");
        GroupMainPageActivity other = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView join = other.findViewById(R.id.content_join_btn);
        PayFixture.idleUntil(() -> "加入".contentEquals(join.getText()) && join.getWidth() > 0);
        assertTrue(PayFixture.touch(join));
        PayFixture.idleUntil(() -> "已加入".contentEquals(join.getText()));

        assertEquals(View.VISIBLE, joinTopicIsland.getVisibility()); // still not a member of 读书岛
    }

    /** Rotated while on 已关闭: the closed-topics list the system rebuilds still lists the closed topics, not the active ones. */
    @Test
    public void closedTopicsListKeepsItsTopicsWhenThePageIsRecreated() throws Exception {
        islands.addTopic(island, "共读", "").blockingFirst();
        islands.closeTopic(islands.addTopic(island, "书单", "").blockingFirst().getId()).blockingFirst();
        ManageTopicActivity.Companion.start(host, islands.requestGroupMainPage("dushu").blockingFirst());
        ActivityController<ManageTopicActivity> manage = Robolectric.buildActivity(ManageTopicActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ViewPager tabs = manage.get().findViewById(R.id.vp_topic);
        PayFixture.idleUntil(() -> PayFixture.texts(tabs).contains("共读"));
        tabs.setCurrentItem(1); // 已关闭
        PayFixture.idleUntil(() -> PayFixture.texts(tabs).contains("书单"));

        manage.recreate(); // rotated
        PayFixture.settle();
        int lists = 0;
        for (Fragment page : manage.get().getSupportFragmentManager().getFragments()) {
            if (!(page instanceof ManageTopicMainFragment)) continue;
            ViewPager pager = page.getView().findViewById(R.id.vp_topic);
            pager.setCurrentItem(1);
            View closed = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_topic + ":1").getView();
            PayFixture.idleUntil(() -> PayFixture.texts(closed).contains("书单") || PayFixture.texts(closed).contains("共读"));
            String shown = PayFixture.texts(closed);
            assertTrue(shown, shown.contains("书单") && !shown.contains("共读"));
            lists++;
        }
        assertTrue(lists > 0);
    }

    @Test
    public void writerPicksATopic() throws Exception {
        topic();
        islands.addTopic(island, "书单", "").blockingFirst();
        BusinessBus.post(host, "group/startPickTopic/", island, 1);
        Activity pick = Robolectric.buildActivity(PickTopicActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView topics = pick.findViewById(R.id.rv_topics);
        PayFixture.idleUntil(() -> topics.getChildCount() > 1);
        assertTrue(PayFixture.touch(topics.getChildAt(1))); // the older topic, in the row below the newest

        assertEquals("共读", ((TopicModel) shadowOf(pick).getResultIntent().getSerializableExtra("KEY_DATA")).getName());
    }
}
