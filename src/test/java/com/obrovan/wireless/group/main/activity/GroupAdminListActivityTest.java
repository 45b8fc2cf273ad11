package com.obrovan.wireless.group.main.activity;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;

import com.sybevik.jianshu.ui.subscribe.SocialFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An island's "more managers" link opens the list of its managers (林一 founded 读书岛). */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminListActivityTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void listsTheIslandsManagers() throws Exception {
        shows(open(GroupAdminListActivity.class, host -> GroupAdminListActivity.Companion.launch(host, "dushu")), "林一|");
    }
}
