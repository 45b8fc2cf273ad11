package com.obrovan.wireless.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrovan.jshulib.search.ListCallback;
import com.obrovan.wireless.search.searchcollection.SearchCollectionLoader;
import com.obrovan.wireless.search.searchuser.UserSearchLoader;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.UserRB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The user and collection result pages' loaders bring the server's matches for the keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchLoaderServerTest {

    private ApiServer server;
    private final List<List<?>> results = new ArrayList<>();
    private final ListCallback callback = new ListCallback() {
        public void onFailure(int status, String message) { results.add(null); }
        public void onSuccess(List<?> flows) { results.add(flows); }
    };

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void stopServer() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private List<?> next() throws InterruptedException {
        int want = results.size() + 1;
        for (int i = 0; i < 500 && results.size() < want; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.get(want - 1);
    }

    @Test
    public void usersAndCollectionsMatchingTheKeywordArrive() throws Exception {
        new UserSearchLoader().request(RuntimeEnvironment.getApplication(), "周", "top", 1, 15, callback);
        List<?> users = next();
        assertEquals(1, users.size());
        assertEquals("周二", ((UserRB) users.get(0)).nickname);

        new SearchCollectionLoader().request(RuntimeEnvironment.getApplication(), "读书", "", 1, 15, callback);
        assertEquals("读书", ((Collection) next().get(0)).title);
    }
}
