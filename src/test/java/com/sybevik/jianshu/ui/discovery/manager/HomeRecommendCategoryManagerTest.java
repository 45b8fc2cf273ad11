package com.sybevik.jianshu.ui.discovery.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SubjectModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import kotlin.Unit;

/** The category tabs of the recommendation page: loaded from the API server stand-in once, then served from the saved copy. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecommendCategoryManagerTest {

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

    @Test
    public void theServersSelectedCategoriesAreLoadedOnceAndThenServedWithoutIt() throws Exception {
        assertEquals("推荐,读书", names(load()));
        server.stop();
        assertEquals("推荐,读书", names(load()));
    }

    private static List<SubjectModel> load() throws InterruptedException {
        final List<List<SubjectModel>> got = new ArrayList<>();
        HomeRecommendCategoryManager.INSTANCE.getRecommendCategory((ok, list) -> {
            if (ok) got.add(list);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static String names(List<SubjectModel> list) {
        StringBuilder s = new StringBuilder();
        for (SubjectModel m : list) s.append(s.length() == 0 ? "" : ",").append(m.getName());
        return s.toString();
    }
}
