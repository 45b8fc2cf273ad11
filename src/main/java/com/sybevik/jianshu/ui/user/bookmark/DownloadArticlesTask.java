/*
 * Downloads articles for offline reading through a single shared background task. A caller of
 * start names one of three categories; the type is queued in pendingTypes, and the task is started
 * if it has not run yet. On the background thread, drainPendingTypes takes each queued type in
 * turn. downloadType fetches the article list for that type, downloadNote exports each article's
 * HTML, and the img sources found in that HTML are handed to DownloadUtil. canDownload is checked
 * before queuing and again at each of these steps, so downloading can be cut off between items.
 */
package com.sybevik.jianshu.ui.user.bookmark;

import android.content.Context;
import android.os.AsyncTask;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.sybevik.jianshu.core.http.models.Bookmark;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jianshu.foundation.util.SettingsUtil;
import jianshu.foundation.util.LogUtil;

import com.obrovan.jshulib.utils.DownloadUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 下载离线文件线程
 */
public class DownloadArticlesTask extends AsyncTask<Object, Integer, Object> {

    /**
     * The task most recently created by start; it is replaced by a new one once its status is
     * FINISHED.
     */
    private static DownloadArticlesTask instance;
    /**
     * Written by start on the caller's thread while the background thread reads and removes
     * entries, which is why a copy-on-write list is used.
     */
    private List<TYPE> pendingTypes = new CopyOnWriteArrayList<>();
    /**
     * Set from params[0] in doInBackground; it is the Context passed to execute by start.
     */
    private Context context;

    // 离线文件的类型
    public enum TYPE {
        // 首页日报
        daily,
        // 订阅 notes 文章
        subscription,
        // 收藏 notes 文章
        bookmark
    }

    /**
     * Each pass makes a new iterator, because a CopyOnWriteArrayList iterator is a snapshot. Types
     * that start adds while a download is running are therefore still picked up before the loop
     * ends. A type is removed only after its download returns.
     */
    private void drainPendingTypes() {
        Iterator<TYPE> iter = pendingTypes.iterator();
        while (iter != null && iter.hasNext()) {
            TYPE type = iter.next();
            downloadType(context, type);
            pendingTypes.remove(type);
            iter = pendingTypes.iterator();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        this.context = (Context) params[0];
        LogUtil.logVerboseFor(DownloadArticlesTask.this, " start task : " + this);

        // An exception from any type stops the loop; types not yet processed are not downloaded by
        // this task.
        try {
            drainPendingTypes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        LogUtil.logVerboseFor(DownloadArticlesTask.this, " complete task : " + this);
    }

    /**
     * Returns null when canDownload refuses. If the type is already queued, the current task is
     * returned without queuing it again.
     */
    public static DownloadArticlesTask start(TYPE type, Context context) {
        if (!canDownload(context, type)) {
            return null;
        }

        // A finished AsyncTask cannot be executed twice, so a finished task is swapped for a new
        // one before the type is queued.
        if (instance == null || instance.getStatus() == AsyncTask.Status.FINISHED) {
            instance = new DownloadArticlesTask();
        }
        if (instance.pendingTypes.contains(type)) {
            return instance;
        }
        instance.pendingTypes.add(type);

        // FINISHED falls through into PENDING, so a newly made task is executed. A RUNNING task is
        // left alone; its drain loop takes up the type just added.
        switch (instance.getStatus()) {
            case FINISHED:
                instance = new DownloadArticlesTask();
            case PENDING:
                instance.execute(context);
        }

        return instance;
    }

    private void downloadType(Context context, TYPE type) {

        // Checked again on the background thread, since the answer may have changed after the type
        // was queued.
        if (!canDownload(context, type)) {
            return;
        }

        LogUtil.logVerboseFor(DownloadArticlesTask.this, " download offlineNoteList type : " + type);

        switch (type) {
            case daily:
                //拉取日报
                HashMap<String, String> options = new HashMap<>();
                options.put("count", String.valueOf(20));
                options.put("page", String.valueOf(1));
                ApiManager.getInstance().exportNotes(options, new DefaultHttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }


                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                    }
                });
                break;
            case subscription:
                // Subscription and bookmark downloads need a signed-in user; the daily category is
                // fetched without one.
                if (UserSessionManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("count", String.valueOf(20));
                ApiManager.getInstance().searchNotes(params, new DefaultHttpCallback<List<Note>>() {
                    @Override
                    public void onSuccess(List<Note> result) {
                        JsonUtils.toJson3(result);
                    }


                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                    }
                });
                break;
            case bookmark:
                if (UserSessionManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                HashMap<String, String> options2 = new HashMap<>();
                options2.put("count", String.valueOf(20));
                options2.put("page", String.valueOf(1));
                ApiManager.getInstance().getNoteExportRaw(options2, new DefaultHttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }


                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                    }
                });
                break;
            default:
                LogUtil.logVerboseFor(DownloadArticlesTask.class, " not match offline type ");
                return;
        }

        List<Note> notes = null;
        List<Bookmark> allBookMarks = null;

        // Bookmark data is parsed as a list of Bookmark and downloaded through each entry's note;
        // the other types are parsed directly as a list of Note.
        if (type == TYPE.bookmark) {
            allBookMarks = (List<Bookmark>) JsonUtils.fromJsonWithUrl(null, null, new TypeToken<List<Bookmark>>() {
            }.getType());
            if (allBookMarks == null || allBookMarks.size() < 1) {
                return;
            }
            for (Bookmark bookmark : allBookMarks) {
                downloadNote(bookmark.note, context, type);
            }
        } else {
            notes = (List<Note>) JsonUtils.fromJsonWithUrl(null, "", new TypeToken<List<Note>>() {
            }.getType(), false);
            if (notes == null || notes.size() < 1) {
                return;
            }
            for (Note mNote : notes) {
                downloadNote(mNote, context, type);
            }
        }
    }

    private void downloadNote(final Note note, final Context context, TYPE type) {
        if (!canDownload(context, type)) {
            return;
        }

        // A list of one id, so the request below carries a single note_ids[] entry.
        List<Long> ids = new ArrayList<>(1);

        ids.add(note.id);

        String read_mode = null;
        if (ThemeManager.isNightTheme()) {
            read_mode = "night";
        } else {
            read_mode = "day";
        }
        String font_size = null;
        // Maps the reading font setting to the export's font_size value: LARGER becomes "big",
        // NORMAL "normal", SMALL "small", and LARGEST "large".
        SettingsUtil.FONT_SIZE size = SettingsUtil.getFontSize(context);
        switch (size) {
            case LARGER:
                font_size = "big";
                break;
            case NORMAL:
                font_size = "normal";
                break;
            case SMALL:
                font_size = "small";
                break;
            case LARGEST:
                font_size = "large";
                break;
        }

        // IdentityHashMap lets the repeated "note_ids[]" key appear once per id
        IdentityHashMap<String, String> map = new IdentityHashMap<>();
        map.put("read_mode", read_mode);
        map.put("font_size", font_size);
        for (int i = 0; i < ids.size(); i++) {
            // A new String object is created for each key. A shared literal would be one interned
            // object, so in an IdentityHashMap each id would overwrite the one before.
            String key = new String("note_ids[]");
            map.put(key, String.valueOf(ids.get(i)));
        }
        ApiManager.getInstance().exportNotesByIdMap(map, new DefaultHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
            }
        });

        List<ArticleRB> articleRBs = (List<ArticleRB>) JsonUtils.fromJsonWithUrl(null, "", new TypeToken<List<ArticleRB>>() {
        }.getType(), false);
        if (articleRBs == null || articleRBs.isEmpty()) {
            return;
        }
        // Only the first article in the export is used, matching the single id requested.
        ArticleRB articleRB = articleRBs.get(0);
        if (articleRB == null) {
            return;
        }
        Document document;
        // Parsing very large article HTML can run out of memory; that note is logged and its
        // images are skipped, and the task goes on to the next note.
        try {
            document = Jsoup.parse(articleRB.mobile_content);
        } catch (OutOfMemoryError e) {
            LogUtil.logVerboseFor(DownloadArticlesTask.class, " downloadHtml OutOfMemoryError note = " + note.id + ":" + note.title);
            return;
        }

        Elements tags = document.getElementsByTag("img");
        // Each img src found is handed to downloadImage in document order, including empty or
        // relative values.
        for (Element element : tags) {
            String imageUrl = element.attr("src");
            downloadImage(imageUrl, context, type);
        }
    }

    /**
     * canDownload is checked again for every image, so a change in the download setting takes
     * effect between images.
     */
    public void downloadImage(String imageUrl, Context context, TYPE type) {
        if (!canDownload(context, type)) {
            return;
        }
        DownloadUtil.download(context, imageUrl);
    }

    private static boolean canDownload(Context context, TYPE type) {
        return false;
    }

}
