package com.sybevik.jianshu.ui.serial;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialRespModel;
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialSeeMoreViewHolder;
import com.sybevik.jianshu.ui.serial.fragment.FollowedSerialFragment;
import com.sybevik.jianshu.ui.user.account.wallet.activity.MineBookCaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The serial lists 周二's serial 读书笔记 (category 读书) is on: the bookcase's 我的追读 and its category's list. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SerialListsTest {

    private ApiServer server;
    private EmptyActivity host;

    @Before
    public void signIn() throws Exception {
        server = PayFixture.signedIn();
        host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void theBookcaseFollowsTheSubscribedSerial() throws Exception {
        HttpClientManager.getApiService().subscribeNotebook("4").blockingFirst();
        MineBookCaseActivity.Companion.launch(host);
        FragmentActivity bookcase = Robolectric.buildActivity(MineBookCaseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Fragment followed = null;
        for (Fragment f : bookcase.getSupportFragmentManager().getFragments()) if (f instanceof FollowedSerialFragment) followed = f;
        assertEquals("读书笔记", ((FollowedSerialRespModel.SubscriptionsBean) firstRow(followed.getView(), R.id.rv_followed_serial)).getName());
    }

    /** The "查看更多" row is made only by ChannelSerialAdapter, which no screen uses: bound here to the category the server answers. */
    @Test
    public void seeMoreListsTheCategorysSerials() throws Exception {
        SerialSeeMoreViewHolder row = SerialSeeMoreViewHolder.Companion.newInstance(new FrameLayout(host));
        row.bindData(HttpClientManager.getApiService().getBookLists(1, 1).blockingFirst());
        row.itemView.performClick();
        Activity list = Robolectric.buildActivity(SerialListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("读书笔记", ((SerialRespModel) firstRow(list.getWindow().getDecorView(), R.id.rv_serial_category)).getName());
    }

    private static Object firstRow(View root, int listId) throws InterruptedException {
        AutoFlipOverRecyclerViewAdapter<Object> rows = (AutoFlipOverRecyclerViewAdapter<Object>) ((RecyclerView) root.findViewById(listId)).getAdapter();
        idleUntil(() -> !rows.getAllItems().isEmpty());
        return rows.getAllItems().get(0);
    }
}
