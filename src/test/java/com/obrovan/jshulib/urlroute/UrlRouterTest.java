package com.obrovan.jshulib.urlroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void segmentsMatchOneForOneAndCollectParameters() {
        ArrayList<String> args = new ArrayList<>();
        assertTrue(UrlRouter.matchSegments(args, Arrays.asList("", "p", ":slug"), Arrays.asList("", "p", "abc")));
        assertEquals(Arrays.asList("abc"), args);

        assertFalse(UrlRouter.matchSegments(new ArrayList<>(), Arrays.asList("", "p", ":slug"), Arrays.asList("", "p", "abc", "x")));
        assertFalse(UrlRouter.matchSegments(new ArrayList<>(), Arrays.asList("", "u", ":slug"), Arrays.asList("", "p", "abc")));
    }

    @Test
    public void linksOutsideTheAppAreNotRoutes() {
        assertFalse(UrlRouter.isRoutableUrl("https://example.org/p/abc", RuntimeEnvironment.getApplication()));
        assertFalse(UrlRouter.isRoutableUrl("", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void appLinksAreRoutesWhateverTheCaseOfTheirScheme() {
        assertTrue(UrlRouter.isRoutableUrl("jianshu://p/abc", RuntimeEnvironment.getApplication()));
        assertTrue(UrlRouter.isRoutableUrl("JianShu://p/abc", RuntimeEnvironment.getApplication()));
    }

    /** Each route of the route models, opened by a signed-in user, starts a screen the manifest registers. */
    @Test
    public void everyRouteOpensARegisteredScreen() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        UserRB user = new UserRB();
        user.id = 1;
        UserSessionManager.getInstance().updateUser(user);
        TreeSet<String> unreached = new TreeSet<>();
        try {
            Map<String, String> routes = JSUrlModelManager.Companion.getInstance().getRoutesUrlMap();
            for (String route : routes.keySet()) {
                // a second try after the screens' one-second double-tap guard
                if (!opensRegisteredScreen(route) && !opensRegisteredScreen(route)) unreached.add(route);
            }
        } finally {
            UserSessionManager.getInstance().clearCurrentUser();
            ApiHost.setCustomHost(null);
            HttpClientManager.getInstance().reset();
            server.stop();
        }
        assertEquals(new ArrayList<String>(), new ArrayList<>(unreached));
    }

    private static boolean opensRegisteredScreen(String route) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 3 is the seeded notebook of the first user; the other screens take any id
        assertTrue(route, UrlRouter.route("https://www.notes.example" + route.replaceAll(":[a-z]+", "3"), activity));
        for (int i = 0; i < 55 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && activity.getPackageManager().resolveActivity(next, 0) != null;
    }
}
