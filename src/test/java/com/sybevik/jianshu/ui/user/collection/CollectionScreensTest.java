package com.sybevik.jianshu.ui.user.collection;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.SocialFixture;
import com.sybevik.jianshu.ui.user.collection.search.CollectionSearchNotesActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new collection keeps the description typed and picks an editor found by a search; an existing one's owner changes its editors; a collection's search box finds its notes by a word. */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreensTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void newCollectionKeepsItsDescription() throws Exception {
        CreateCollectionActivity form = open(CreateCollectionActivity.class, host -> CreateCollectionActivity.start(host, 4353));
        Uri cover = Uri.parse("content://media/external/images/1");
        shadowOf(form.getContentResolver()).registerInputStream(cover, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertTrue(PayFixture.touch(form.findViewById(R.id.img_collection)));
        Intent[] pick = new Intent[1]; // the picker asked for, not the launcher's hand-off to the main page
        PayFixture.idleUntil(() -> (pick[0] = shadowOf(form.getApplication()).getNextStartedActivity()) != null && Intent.ACTION_GET_CONTENT.equals(pick[0].getAction()));
        shadowOf(form).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(cover));
        ((EditText) form.findViewById(R.id.edit_name)).setText("旅行");
        ((EditText) form.findViewById(R.id.edit_desc)).setText("路上的见闻");
        assertTrue(PayFixture.touch(form.findViewById(R.id.menu_submission)));
        PayFixture.idleUntil(form::isFinishing);

        JianshuApiService api = HttpClientManager.getApiService();
        long id = api.getUserCollections("lin1", "owner", 1, 10).blockingFirst().get(0).id;
        assertEquals("路上的见闻", api.getCollectionDetail(id + "").blockingFirst().description);
    }

    @Test
    public void newCollectionPicksAnEditorFoundBySearch() throws Exception {
        CreateCollectionActivity form = open(CreateCollectionActivity.class, host -> CreateCollectionActivity.start(host, 4353));
        assertTrue(PayFixture.touch(form.findViewById(R.id.action_add_editors)));
        AddEditorActivity picker = Robolectric.buildActivity(AddEditorActivity.class, PayFixture.nextStarted(AddEditorActivity.class)).setup().get();
        EditText search = picker.findViewById(R.id.edit_search_content);
        ListView users = picker.findViewById(R.id.user_list);
        search.setText("周二");
        assertTrue(PayFixture.touch(picker.findViewById(R.id.img_search)));
        PayFixture.idleUntil(() -> picker.findViewById(R.id.tv_follow_label).getVisibility() == View.GONE && users.getChildCount() > 0);
        assertTrue(search.getHeight() > 0 && users.getHeight() > 0);
        assertTrue(picker.findViewById(R.id.titlebar_navigation) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown()); // the back key shows

        assertTrue(PayFixture.touch(users.getChildAt(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // the list shows the row pressed, then clicks it
        assertEquals("周二", ((UserRB) shadowOf(picker).getResultIntent().getSerializableExtra(AddEditorActivity.KEY_CO_EDITOR)).nickname);
    }

    /** 林一 owns 日记, which 王三 edits: ⋯ → 编辑 → 添加编辑 lists its editors; 添加 puts 周二, found by a search, on the server and the delete key takes 王三 off. */
    @Test
    public void ownerChangesEditorsOfHerCollection() throws Exception {
        PayFixture.insert(stand.server, "users", "nickname", "王三", "slug", "wang3", "avatar", "", "intro", "");
        PayFixture.insert(stand.server, "collections", "owner_id", 1L, "title", "日记", "slug", "diary", "description", "",
                "image", "", "audit_contribute", false);
        JianshuApiService api = HttpClientManager.getApiService();
        api.addCollectionEditor("diary", "wang3").blockingFirst();
        CollectionActivity page = open(CollectionActivity.class, host -> CollectionActivity.startWithId(host, "diary"));
        shows(page, "日记|");
        assertTrue(PayFixture.touch(page.findViewById(R.id.iv_toolbar_menu)));
        assertTrue(PayFixture.touch(PayFixture.find(shadowOf(page.getApplication()).getLatestPopupWindow().getContentView(), "编辑")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list shows the row pressed, then clicks it
        CreateCollectionActivity form = Robolectric.buildActivity(CreateCollectionActivity.class, PayFixture.nextStarted(CreateCollectionActivity.class)).setup().get();
        PayFixture.idleUntil(() -> ((EditText) form.findViewById(R.id.edit_name)).length() > 0); // the collection, with its owner, has loaded
        assertTrue(PayFixture.touch(form.findViewById(R.id.action_add_editors)));
        CollectionCoEditorsListActivity list = Robolectric.buildActivity(CollectionCoEditorsListActivity.class, PayFixture.nextStarted(CollectionCoEditorsListActivity.class)).setup().get();
        shows(list, "林一|", "王三|");

        assertTrue(PayFixture.touch(list.findViewById(R.id.menu_add)));
        Intent add = PayFixture.nextStarted(AddEditorActivity.class);
        AddEditorActivity picker = Robolectric.buildActivity(AddEditorActivity.class, add).setup().get();
        EditText search = picker.findViewById(R.id.edit_search_content);
        assertTrue(PayFixture.touch(search));
        search.setText("周二");
        assertTrue(PayFixture.touch(picker.findViewById(R.id.img_search)));
        ListView users = picker.findViewById(R.id.user_list);
        PayFixture.idleUntil(() -> picker.findViewById(R.id.tv_follow_label).getVisibility() == View.GONE && users.getChildCount() > 0);
        assertEquals(((View) search.getParent()).getWidth(), search.getWidth()); // the field fills its row
        assertTrue(PayFixture.touch(users.getChildAt(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(list).receiveResult(add, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PayFixture.idleUntil(() -> api.getCollectionEditors("diary", 1, 10).blockingFirst().size() == 3);

        View wang = (View) PayFixture.find(list.findViewById(R.id.coeditors_list), "王三").getParent();
        assertTrue(PayFixture.touch(wang.findViewById(R.id.action_delete)));
        PayFixture.idleUntil(() -> api.getCollectionEditors("diary", 1, 10).blockingFirst().size() == 2);
        assertEquals("[林一, 周二]", api.getCollectionEditors("diary", 1, 10).blockingFirst().stream().map(u -> u.nickname).collect(Collectors.toList()).toString());
        assertTrue(api.getUserCollections("zhou2", "editor", 1, 10).blockingFirst().stream().anyMatch(c -> "日记".equals(c.title))); // 周二's 专题 list, as MineCollectionFragment asks for it
    }

    @Test
    public void searchFindsTheCollectionsNoteByAWord() throws Exception {
        CollectionSearchNotesActivity page = open(CollectionSearchNotesActivity.class, host -> CollectionSearchNotesActivity.launch(host, "8"));
        assertTrue(page.findViewById(R.id.ib_back) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown()); // the back key shows
        ((EditText) page.findViewById(R.id.edit_content)).setText("槐花");
        assertTrue(PayFixture.touch(page.findViewById(R.id.img_search)));
        assertFalse(shows(page, "城南旧事|").contains("春日读书记"));
    }
}
