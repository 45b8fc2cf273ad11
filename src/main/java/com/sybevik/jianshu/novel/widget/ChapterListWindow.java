/*
 * Shows a book's chapter catalog in a popup that is 70% of the screen tall, and dims the activity
 * behind it with an overlay view while it is open. The constructor picks the sort order from the
 * book's flag and lets a stored per-notebook preference override it. It then builds the list
 * adapter and the presenter and registers an audio-change listener on the business bus. Each show
 * loads page 1, and later pages come from the adapter's flip-over callback. The presenter answers
 * through the DataLoadCallback methods, where a refresh replaces the list and any other load
 * appends to it. Dismissing removes the overlay and clears the audio listeners.
 */
package com.sybevik.jianshu.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.ChapterWindowListAdapter;
import com.sybevik.jianshu.novel.presenter.NotebookChapterPresenter;
import com.sybevik.jianshu.novel.view.ChapterNormalItemLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;
import jianshu.foundation.util.ScreenUtils;

public class ChapterListWindow extends PopupWindow implements PopupWindow.OnDismissListener, DataLoadCallback<List<ChapterRespModel>> {
    private static final String CLASS_NAME = ChapterListWindow.class.getName();

    private ViewGroup contentParent;
    private View overlayView;
    private TextView switchOrderView;
    private ChapterWindowListAdapter chapterAdapter;
    private NotebookChapterPresenter presenter;
    private BookRespModel book;
    private TextView closeView;
    private TextView notesCountView;
    private final ArticleDetailModel article;
    /**
     * Holds only "asc" or "desc". The same string is passed to every presenter load and is saved
     * when the user toggles it.
     */
    private String order = "desc";

    private final Context context;
    private final LayoutInflater inflater;

    public ChapterListWindow(Context context, ArticleDetailModel article) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.article = article;
        this.book = article.getBook();
        // The book's own flag only supplies the fallback. For example, with seq_desc false the
        // fallback is "asc", but a stored "desc" for this notebook id still wins.
        if (book.isSeq_desc()) {
            order = "desc";
        } else {
            order = "asc";
        }
        order = AppPreferences.getDefaultCatalogSequence(this.context, String.valueOf(this.article.getBook().getNotebook_id()), order);
        // Inflated without a parent because the popup sets its own width and height in setupView.
        View layoutView = this.inflater.inflate(R.layout.pop_chapter_list, null);
        setupView(layoutView);
        bindViews(layoutView);
        // Only creates the presenter. No page is requested until showAtLocation runs.
        loadChapters();
        registerBusCallback();
    }

    @Override
    public void onDismiss() {
        removeOverlay();
        if (null != context) {
            // Undoes the listener registered in registerBusCallback, so a dismissed window stops
            // refreshing its list on audio changes.
            BusinessBus.post(context, "audio/clear_audiochange_listeners", context.getPackageName());
        }
    }

    @Override
    public void onGetDataFailed() {
        // A refresh that returns an empty list shows this same message in onGetDataSuccessed.
        SafeToast.showResId(context, R.string.get_chapter_list_failed);
    }

    @Override
    public void onGetDataCompleted() {
        
    }

    @Override
    public void showAtLocation(View view, int gravity, int x, int y) {
        setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(view, gravity, x, y);
        // The overlay is added only after the popup is shown. Every show reloads page 1 in the
        // current order, so reopening the window starts from the top.
        addOverlay();
        if (null != presenter) {
            presenter.loadPage(1, order);
        }
    }

    private void setupView(final View layoutView) {
        setContentView(layoutView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Truncated to an int. For example, a 2000 px screen gives 1400 px.
        setHeight((int) (ScreenUtils.getScreenHeight() * 0.7));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(this);

        TypedValue typedValue = new TypedValue();
        // The background is resolved from a theme attribute, so it follows whichever theme the
        // context carries.
        context.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        setBackgroundDrawable(context.getResources().getDrawable(typedValue.resourceId));

        // With a non-Activity context both fields stay null, which makes addOverlay and
        // removeOverlay do nothing.
        if (context instanceof Activity) {
            contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            overlayView = new View(context);
            overlayView.setBackgroundColor(context.getResources().getColor(R.color.half_transaction));
        }
    }

    private void loadChapters() {
        if (null == presenter) {
            presenter = new NotebookChapterPresenter(context, this);
            // The null guard keeps a single presenter bound to this notebook id, even if the
            // method is called again.
            presenter.setNotebookId(book.id);
        }
    }

    private void registerBusCallback() {
        BusinessBus.postByCallback(context, "audio/set_audiochange_listeners", new BusinessBusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String action, Object... objects) {
                // The analysis event is posted only when three things hold: the action is
                // "PlayStatusChanged", the first argument is 2002, and the current audio sponsor
                // is this class, as set by onPlay below.
                if ("PlayStatusChanged".equals(action) && ((Integer) objects[0]).intValue() == 2002) {
                    if (TextUtils.equals(CLASS_NAME, (CharSequence) BusinessBus.post(context, "audio/get_sponsor"))) {
                        BusinessBus.post(context, "novel/toPostAnalysisEvent", 3014, book);
                    }
                }

                // Runs for every callback, whatever the action, so rows can redraw their audio
                // state.
                chapterAdapter.notifyDataSetChanged();
            }
        }, context.getPackageName());
    }

    private void removeOverlay() {
        if (contentParent != null && overlayView != null) {
            contentParent.removeView(overlayView);
        }
    }

    private void toggleOrder() {
        // Any value other than "asc" or "desc" is left as it is.
        switch (order) {
            case "asc":
                order = "desc";
                break;
            case "desc":
                order = "asc";
                break;
        }

        // The new order is stored through the adapter, and then the presenter reloads from the
        // first page with it.
        chapterAdapter.saveSortOrder(order);

        if (presenter != null) {
            presenter.refresh(order);
        }
    }

    private void bindViews(View layoutView) {
        switchOrderView = (TextView) layoutView.findViewById(R.id.switch_order);
        closeView = (TextView)layoutView.findViewById(R.id.close_btn);
        notesCountView = (TextView)layoutView.findViewById(R.id.users_msg);

        // The header shows the book's notes count, which is taken once at construction.
        notesCountView.setText("目录（" + book.getNotes_count() + "篇）");

        chapterAdapter = new ChapterWindowListAdapter(context);
        chapterAdapter.setArticle(article);
        chapterAdapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int currentPage) {
                if (presenter != null) {
                    // The adapter asks for the next page number, and it is fetched in whatever
                    // order is current at that moment.
                    presenter.loadPage(currentPage, order);
                }
            }
        });

        chapterAdapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int currentPage) {
                // A reload restarts from the first page rather than retrying only the failed page.
                presenter.refresh(order);
            }
        });

        chapterAdapter.setItemClickListener(new ChapterNormalItemLayout.ItemClickListener() {
            @Override
            public void onPlay() {
                // Marks this window as the sponsor of playback, which is what the sponsor check in
                // registerBusCallback compares against.
                BusinessBus.post(context, "audio/set_sponsor", CLASS_NAME);
            }

            @Override
            public void onReadComplete() {
                // Finishing the hosting activity also ends this popup along with it.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(chapterAdapter);

        switchOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                toggleOrder();
                Intent intent = new Intent();
                intent.putExtra("key_switch_chapter_order", true);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void addOverlay() {
        if (contentParent != null && overlayView != null) {
            // Laid over the activity's content view so that it dims everything behind the popup.
            contentParent.addView(overlayView);
        }
    }

    @Override
    public void onGetDataSuccessed(List<ChapterRespModel> chapterRespModels, boolean isRefresh) {
        // On a refresh an empty or null list keeps the old items and shows the failure toast.
        // Otherwise the list is replaced. Page loads append instead.
        if (isRefresh) {
            if (chapterRespModels == null || chapterRespModels.size() == 0) {
                SafeToast.showResId(context, R.string.get_chapter_list_failed);
            } else {
                chapterAdapter.setItems(chapterRespModels);
            }
        } else {
            chapterAdapter.addItems(chapterRespModels);
        }
    }
}
