package com.sybevik.jianshu.ui.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SubjectModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import apiserver.ApiServer;

/** Category management: the chosen categories from the intent, the others from the API server stand-in; a tapped one joins the chosen. */
@RunWith(RobolectricTestRunner.class)
public class SubjectManagementActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    /** Opens the page with 推荐 and 读书 chosen, as HomeDiscoverRecommendCategoryView hands them on. */
    private static SubjectManagementActivity openWithTwoChosen() {
        ArrayList<SubjectModel> chosen = new ArrayList<>();
        for (String name : new String[]{"推荐", "读书"}) {
            SubjectModel m = new SubjectModel();
            m.setName(name);
            chosen.add(m);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectManagementActivity.class).putExtra("KEY_DATA", chosen);
        return Robolectric.buildActivity(SubjectManagementActivity.class, intent).setup().get();
    }

    @Test
    public void tappingAnOtherCategoryAddsItToTheChosenOnes() throws Exception {
        SubjectManagementActivity activity = openWithTwoChosen();
        RecyclerView selected = activity.findViewById(R.id.rl_added_subje);
        TagFlowLayout others = activity.findViewById(R.id.subject_flow_layout);
        for (int i = 0; i < 500 && others.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, others.getChildCount());
        assertEquals(2, selected.getAdapter().getItemCount());

        View tag = others.getChildAt(0).findViewById(R.id.tv_tag_name);
        PayFixture.idleUntil(() -> tag.isShown() && tag.getWidth() > 0);
        assertTrue(PayFixture.touch(tag));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, others.getChildCount());
        assertEquals(3, selected.getAdapter().getItemCount());
    }

    @Test
    public void closingAfterRemovingEveryChosenCategoryLeavesThePage() throws Exception {
        SubjectManagementActivity activity = openWithTwoChosen();
        RecyclerView selected = activity.findViewById(R.id.rl_added_subje);
        View edit = activity.findViewById(R.id.tv_subject_edit_btn);
        PayFixture.idleUntil(() -> edit.isShown() && edit.getWidth() > 0);
        assertTrue(PayFixture.touch(edit));
        for (int i = 1; i >= 0; i--) {
            int position = i;
            PayFixture.idleUntil(() -> selected.findViewHolderForAdapterPosition(position) != null
                    && selected.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_tag_delete).isShown());
            assertTrue(PayFixture.touch(selected.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_tag_delete)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, selected.getAdapter().getItemCount());
        assertTrue(PayFixture.touch(edit));

        LinearLayout menu = activity.findViewById(R.id.linear_menu_container);
        View close = menu.getChildAt(menu.getChildCount() - 1);
        PayFixture.idleUntil(() -> close.isShown() && close.getWidth() > 0);
        assertTrue(PayFixture.touch(close));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
