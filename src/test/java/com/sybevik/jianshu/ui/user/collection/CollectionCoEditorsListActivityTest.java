package com.sybevik.jianshu.ui.user.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.collection.adapters.CollectionCoeditorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** A collection with three editors: its members tab's "all" opens the list of its owner and editors. */
@RunWith(RobolectricTestRunner.class)
public class CollectionCoEditorsListActivityTest {

    @Test
    public void allManagersAreListed() throws Exception {
        ApiServer server = PayFixture.signedIn(); // 林一
        PayFixture.insert(server, "users", "nickname", "王三", "slug", "wang3", "avatar", "", "intro", "");
        PayFixture.insert(server, "users", "nickname", "赵四", "slug", "zhao4", "avatar", "", "intro", "");
        PayFixture.insert(server, "collections", "owner_id", 1L, "title", "日记", "slug", "diary", "description", "",
                "image", "", "audit_contribute", false);
        for (String editor : new String[]{"zhou2", "wang3", "zhao4"}) {
            HttpClientManager.getApiService().addCollectionEditor("diary", editor).blockingFirst();
        }

        ActivityController<CollectionActivity> page = Robolectric.buildActivity(CollectionActivity.class,
                new Intent().putExtra("KEY_ID", "diary")).setup();
        ViewPager pager = page.get().findViewById(R.id.vp);
        PayFixture.idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(3, false); // a smooth scroll of the pager runs only when it is drawn, which Robolectric does not
        PayFixture.idleUntil(() -> page.get().findViewById(R.id.tv_all_managers) != null
                && page.get().findViewById(R.id.tv_all_managers).isShown()
                && page.get().findViewById(R.id.tv_all_managers).getWidth() > 0 && !PayFixture.requesting());
        PayFixture.dragUpTo(page.get().findViewById(R.id.nested_linear), () -> page.get().findViewById(R.id.tv_all_managers));
        assertTrue(PayFixture.touch(page.get().findViewById(R.id.tv_all_managers)));
        CollectionCoEditorsListActivity list = Robolectric.buildActivity(CollectionCoEditorsListActivity.class,
                PayFixture.nextStarted(CollectionCoEditorsListActivity.class)).setup().get();
        CollectionCoeditorAdapter rows = (CollectionCoeditorAdapter) ((HeaderViewListAdapter)
                ((ListView) list.findViewById(R.id.coeditors_list)).getAdapter()).getWrappedAdapter();
        PayFixture.idleUntil(() -> rows.getCount() >= 4);

        List<String> names = new ArrayList<>();
        for (UserRB u : rows.getUsers()) names.add(u.nickname);
        assertEquals("[林一, 赵四, 王三, 周二]", names.toString());
        View owner = rows.getView(0, null, list.findViewById(R.id.coeditors_list));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.tv_creator).getVisibility());
        page.pause().stop().destroy();
        PayFixture.stop(server);
    }
}
