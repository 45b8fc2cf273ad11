package com.sybevik.jianshu.novel.widget;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The chapter list an article of a book opens loads the book's chapters from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListWindowServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void theBooksChaptersAreListed() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        Notebook notebook = new Notebook();
        notebook.id = 4;
        notebook.setNotebook_id("4");
        ArticleDetailModel article = new ArticleDetailModel();
        article.setBook(BookRespModel.toBook(notebook));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        ChapterListWindow window = new ChapterListWindow(activity, article);
        window.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);

        RecyclerView list = window.getContentView().findViewById(R.id.recyclerView);
        StringBuilder shown = new StringBuilder();
        PayFixture.idleUntil(() -> { // the popup's own layout of the list's rows
            shown.setLength(0);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView title = list.getChildAt(c).findViewById(R.id.normal_chapter_title);
                if (title != null && title.isShown()) shown.append(title.getText()).append('|');
            }
            return shown.indexOf("城南旧事") >= 0;
        });
        assertTrue(shown.toString(), shown.indexOf("春日读书记|城南旧事|") >= 0);
    }
}
