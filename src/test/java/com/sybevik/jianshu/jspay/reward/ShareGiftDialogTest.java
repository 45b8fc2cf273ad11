package com.sybevik.jianshu.jspay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.MainBusAcceptor;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.bus.BusinessBus;

/** The gift-sharing dialog of an article, opened without a gift: it asks the server for the article's gift. */
@RunWith(RobolectricTestRunner.class)
public class ShareGiftDialogTest {

    @Test
    public void closingWhileTheGiftLoadsLeavesNoErrorWhenItArrives() throws Exception {
        CountDownLatch asked = new CountDownLatch(1), closed = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/notes/41/latest_gift", exchange -> {
            asked.countDown();
            try {
                closed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = "{\"uuid\":\"g-1\",\"quantity\":3,\"remaining_count\":3}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        ApiHost.setCustomHost("http://127.0.0.1:" + server.getAddress().getPort());
        HttpClientManager.getInstance().reset();
        // What the program reports to its crash reporter, kept besides being handled as the app does.
        List<Throwable> reported = new ArrayList<>();
        BusinessBus.register(new MainBusAcceptor("mainApps") {
            @Override
            public Object doBusinessJob(Context context, String action, Object... args) {
                if ("mainApps/postException2Bugly".equalsIgnoreCase(action)) reported.add((Throwable) args[0]);
                return super.doBusinessJob(context, action, args);
            }
        });
        try {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            controller.get().setTheme(com.obrovan.haruki.R.style.theme_day);
            AppCompatActivity activity = controller.setup().get();
            ArticleDetailModel article = new ArticleDetailModel();
            article.setId(41L);
            ShareGiftDialog dialog = ShareGiftDialog.newInstance(article);
            dialog.show(activity);
            PayFixture.shownDialog(activity, ShareGiftDialog.class);
            assertTrue(asked.await(10, TimeUnit.SECONDS));

            assertTrue(PayFixture.touch(PayFixture.laidOut(dialog.getDialog().findViewById(R.id.iv_close))));
            assertFalse(dialog.isAdded());
            closed.countDown();
            PayFixture.settle();

            assertEquals(new ArrayList<Throwable>(), reported);
        } finally {
            closed.countDown();
            BusinessBus.register(new MainBusAcceptor("mainApps"));
            ApiHost.setCustomHost(null);
            HttpClientManager.getInstance().reset();
            server.stop(0);
        }
    }
}
