/*
 * Hosts one NoteListFragment that shows subscribed articles as a time line. It supplies a URL
 * provider for the first page, for older pages before the last loaded note, and for newer notes
 * after the first one, each asking for 15 items.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.notebook.framgent.NoteListFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.obrovan.haruki.R;

public class AllSubscriptionArticle extends BaseActivity2 {

    public static void start(Context context) {
        Intent i = new Intent(context, AllSubscriptionArticle.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_all_subscription);

        NoteListFragment fragment = NoteListFragment.newInstance("关注");
        fragment.setConfig(new NoteListFragment.RequestUrlProvider() {
            @Override
            public String getUrl() {
                return ApiUrls.getSubscribedArticlesUrl(15);
            }

            @Override
            public String getPageUrl(int page, Note endNote) {
                // The bound is one below the oldest loaded note's received_at, so the boundary
                // timestamp is left out. For example, 1000 becomes a bound of 999.
                return ApiUrls.getSubscribedArticlesUrlBefore(endNote.received_at - 1, 15);
            }

            @Override
            public String getUrlForNote(Note firstNote) {
                // In the same way, newer notes are requested from one above the newest note's
                // received_at, so 1000 becomes 1001.
                return ApiUrls.getSubscribedArticlesUrlAfter(firstNote.received_at + 1, 15);
            }
        }, NoteListFragment.PageType.TIME_LINE);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

}
