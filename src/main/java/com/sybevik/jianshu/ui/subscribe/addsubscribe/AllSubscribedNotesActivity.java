/*
 * Shows a NoteListFragment whose pages come from NoteListController, which calls
 * ApiManager.searchNotes for 15 notes at a time, optionally bounded by a max_received_at cursor
 * from a given note. Three callbacks route the results: the first load shows notes, an older page
 * replaces them through setNotes, and a refresh appends them and then starts a subscription
 * article download. Each success sets the fragment's finished flag; a failed older page clears it.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.ui.user.bookmark.DownloadArticlesTask;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.List;

public class AllSubscribedNotesActivity extends BaseJianShuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_all_subscription);
        NoteListFragment fragment = NoteListFragment.newInstance("关注");
        // The controller is wired in before the fragment is added and keeps both the activity and
        // the fragment so the callbacks below can reach them.
        fragment.setPageLoader(new NoteListController(this, fragment), NoteListFragment.PAGE_TYPE.TIME_LINE);
        getSupportFragmentManager().beginTransaction()
                .add(com.sybevik.jianshu.R.id.container, fragment)
                .commitAllowingStateLoss();
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, AllSubscribedNotesActivity.class));
    }

    /**
     * Skips the download when the fragment has no activity; the task gets the application context
     * rather than the activity.
     */
    private void downloadSubscribedArticles(NoteListFragment fragment) {
        if (fragment.getActivity() != null){
            DownloadArticlesTask.start(DownloadArticlesTask.TYPE.subscription, fragment.getActivity().getApplicationContext());
        }
    }


    class NoteListController implements NoteListFragment.PageLoader {
        private NoteListFragment fragment;
        AllSubscribedNotesActivity activity;

        NoteListController(AllSubscribedNotesActivity activity, NoteListFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        // Loads notes older than the given one.
        @Override
        public void loadPage(int page, Note noteBean) {
            HashMap<String, String> param = new HashMap<>();
            param.put("count", String.valueOf(15));
            // One less than the note's time leaves that note out: received_at 1000 sends 999.
            param.put("max_received_at", String.valueOf(noteBean.received_at - 1L));
            ApiManager.getInstance().searchNotes(param, new LoadMoreCallback(this));
        }

        @Override
        public void onNoteSelected(Note noteBean) {
            HashMap<String, String> param = new HashMap<>();
            param.put("count", String.valueOf(15));
            // One more than the note's time reaches past it: received_at 1000 sends 1001;
            // RefreshCallback then appends the results.
            param.put("max_received_at", String.valueOf(noteBean.received_at + 1L));
            ApiManager.getInstance().searchNotes(param, new RefreshCallback(this));
        }

        @Override
        public void getUrl() {
            HashMap<String, String> param = new HashMap<>();
            param.put("count", String.valueOf(15));
            // No cursor, so the newest 15 notes fill the first page.
            ApiManager.getInstance().searchNotes(param, new LoadNotesCallback(this));
        }
    }

    /**
     * Failures fall to DefaultHttpCallback, as this class overrides only onSuccess.
     */
    private class LoadNotesCallback extends DefaultHttpCallback<List<Note>> {
        private NoteListController controller;

        public LoadNotesCallback(NoteListController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void onSuccess(List<Note> notes) {
            controller.fragment.finished = true;
            controller.fragment.showNotes(notes);
        }
    }

    private class LoadMoreCallback extends DefaultHttpCallback<List<Note>> {
        private NoteListController controller;

        public LoadMoreCallback(NoteListController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void onCompleted() {
            // Refreshes the fragment's loading indicator state once the request ends.
            controller.fragment.updateLoadState();
        }

        @Override
        public void onFailure(int error, String errorString) {
            // A failed older page clears finished, unlike the success path.
            controller.fragment.finished = false;
        }

        @Override
        public void onSuccess(List<Note> notes) {
            controller.fragment.finished = true;
            controller.fragment.setNotes(notes);
        }
    }

    private class RefreshCallback extends DefaultHttpCallback<List<Note>> {
        private NoteListController controller;

        public RefreshCallback(NoteListController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void onCompleted() {
            // Once a refresh completes, the subscription article download is started through the
            // activity.
            controller.activity.downloadSubscribedArticles(controller.fragment);
        }

        @Override
        public void onSuccess(List<Note> notes) {
            controller.fragment.finished = true;
            controller.fragment.appendNotes(notes);
        }
    }
}
