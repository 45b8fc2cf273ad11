package com.sybevik.jianshu.ui.serial;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CategoryModel;
import com.sybevik.jianshu.ui.serial.adapter.SerialCategoryAdapter;
import com.sybevik.jianshu.ui.serial.presenter.ChannelSerialPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The category manager shows the reader's chosen serial categories and keeps a new order when it closes. */
@RunWith(RobolectricTestRunner.class)
public class ManageSerialCategoryActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void reorderedCategoriesAreSavedOnClose() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        List<CategoryModel> chosen = new ArrayList<>();
        chosen.add(category(1, "言情"));
        chosen.add(category(2, "悬疑"));
        ChannelSerialPresenter.Companion.saveCategories(chosen);

        ActivityController<ManageSerialCategoryActivity> screen = Robolectric.buildActivity(ManageSerialCategoryActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.get().findViewById(R.id.rv_serial_category);
        SerialCategoryAdapter adapter = (SerialCategoryAdapter) list.getAdapter();
        assertEquals(2, adapter.getPureItemCount());
        assertEquals("言情", adapter.getAllItems().get(0).name);

        adapter.onItemMove(1, 2);
        screen.pause().stop().destroy();

        List<CategoryModel> saved = ChannelSerialPresenter.Companion.getLocalCategories();
        assertEquals("悬疑", saved.get(0).name);
        assertEquals("言情", saved.get(1).name);
    }

    private static CategoryModel category(long id, String name) {
        CategoryModel c = new CategoryModel();
        c.id = id;
        c.name = name;
        return c;
    }
}
