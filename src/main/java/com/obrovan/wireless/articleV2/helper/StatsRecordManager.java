package com.obrovan.wireless.articleV2.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;

/**
 * Counts the seconds an article page is read while it is in front: start() on resume, pause() on
 * pause. Every minute of reading it tells the listener the total so far, so the page can refresh
 * what depends on it. A page whose note has not loaded (or failed to) is not reported.
 */
public class StatsRecordManager {

    public interface OnRecordListener {
        void onRecord(long readSeconds);
    }

    private static final long RECORD_INTERVAL_MS = 60_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity page;
    private OnRecordListener listener;
    private long readMillis;
    private long startedAt = -1;

    private final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && ((X5ArticleDetailActivity) page).getArticleData() != null) {
                listener.onRecord((readMillis + System.currentTimeMillis() - startedAt) / 1000);
            }
            handler.postDelayed(this, RECORD_INTERVAL_MS);
        }
    };

    public static StatsRecordManager create(Activity activity) {
        return new StatsRecordManager(activity);
    }

    private StatsRecordManager(Activity page) {
        this.page = page;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = System.currentTimeMillis();
            handler.postDelayed(recordTask, RECORD_INTERVAL_MS);
        }
    }

    public void pause() {
        if (startedAt >= 0) {
            readMillis += System.currentTimeMillis() - startedAt;
            startedAt = -1;
            handler.removeCallbacks(recordTask);
        }
    }
}
