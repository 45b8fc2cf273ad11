/*
 * Screen for searching the notes of one collection, whose id arrives as the KEY_ID extra set by
 * launch. onCreate builds a NoteSearchPresenter, then binds the views, the result adapter and the
 * order spinner. The search icon, the keyboard search action, retry, a spinner change and the
 * adapter's reload and flip-over callbacks all end in presenter.search. The presenter reads the
 * query and sort key back through getSearchKey and getOrderBy when it sends each request. It
 * returns results through fistDisplayNote for page 1 and displayNote for later pages, so the
 * activity holds all view state.
 */
package com.sybevik.jianshu.ui.user.collection.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 搜索文章
 */

public class CollectionSearchNotesActivity extends BaseJianShuActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Created in onCreate before any view is set up; every search path calls it.
     */
    private NoteSearcher presenter;
    private RecyclerView recyclerView;
    private AutoCompleteTextView searchEdit;
    private LinearLayout spinnerLayout;
    private Spinner orderSpinner;
    /**
     * Sort key sent as order_by. It stays null until the spinner moves to a new position, then
     * holds one of the strings chosen in setupOrderSpinner, with position 0 giving an empty
     * string.
     */
    private String orderBy;
    private HomePagerAdapter adapter;
    /**
     * Spinner position last acted on. Because it starts at 0, choosing position 0 again, including
     * the spinner's first report, starts no search.
     */
    private int lastOrderIndex = 0;

    /**
     * Gives the base activity the id of the result list.
     */
    @Override
    protected int getReplaceableViewId() {
        return com.sybevik.jianshu.R.id.recyclerView;
    }

    /**
     * Must run after initView, which assigns recyclerView. The list uses a vertical linear layout,
     * and reload and flip-over both pass the adapter's page number straight to the presenter, so
     * the page count comes from the adapter.
     */
    private void initAdapter() {
        adapter = new HomePagerAdapter(this, recyclerView, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int page) {
                presenter.search(page);
            }
        });
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int page) {
                presenter.search(page);
            }
        });
    }

    /**
     * Appends a later page to the current results; the list is handed to the adapter as received.
     */
    public void displayNote(List<Flow> items) {
        adapter.addItems(items);
    }

    /**
     * Handles page 1. A non-empty list replaces the results and reveals the order spinner row,
     * which stays hidden until a search first returns something; a null or empty list shows the
     * empty view. The keyboard is hidden in both cases.
     */
    public void fistDisplayNote(List<Flow> items) {
        if (items != null && items.size() > 0) {
            showNormalView();
            spinnerLayout.setVisibility(View.VISIBLE);
            adapter.setItems(items);
        } else {
            showEmptyView();
        }
        DeviceUiUtils.hideKeyboard(this);
    }

    public HomePagerAdapter getAdapter() {
        return adapter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * Returns null rather than an empty string when nothing is typed, so a blank box sends a null
     * q.
     */
    public String getSearchKey() {
        return !TextUtils.isEmpty(searchEdit.getText()) ? searchEdit.getText().toString() : null;
    }

    /**
     * Binds each themed view by id to a background or text colour attribute through the base class
     * builder; build() on the last binding returns the list view, which is how recyclerView is
     * obtained.
     */
    @Override
    protected void initView() {
        ThemeBinding.Builder builder = mViewBuilder;
        builder.setUnusedAttr(R.id.viewLy);
        builder.setCommonBgBackground();
        builder.build();

        builder = mViewBuilder;
        builder.setUnusedAttr(com.sybevik.jianshu.R.id.rootView);
        builder.setCommonBgBackground();
        builder.build();

        builder = mViewBuilder;
        builder.setUnusedAttr(com.sybevik.jianshu.R.id.back_ground);
        builder.setBackgroundAttr(com.sybevik.jianshu.R.attr.search_bg_home);
        builder.build();

        builder = mViewBuilder;
        builder.setUnusedAttr(com.sybevik.jianshu.R.id.bottom_line);
        builder.setBackgroundAttr(com.sybevik.jianshu.R.attr.listview_divider);
        builder.build();


        builder = mViewBuilder;
        builder.setUnusedAttr(R.id.about_note);
        builder.setTextColorAttr(com.sybevik.jianshu.R.attr.text_color_2);
        builder.build();

        builder = mViewBuilder;
        builder.setUnusedAttr(com.sybevik.jianshu.R.id.edit_content);
        builder.setTextColorAttr(com.sybevik.jianshu.R.attr.color_2f_b1);
        builder.build();

        builder = mViewBuilder;
        builder.setUnusedAttr(com.sybevik.jianshu.R.id.recyclerView);
        recyclerView = (RecyclerView) builder.build();

        // Plain lookups for the views that need listeners or visibility changes rather than theme
        // bindings.
        searchEdit = (AutoCompleteTextView) findViewById(com.sybevik.jianshu.R.id.edit_content);
        spinnerLayout = (LinearLayout) findViewById(R.id.ll_spinner);
        orderSpinner = (Spinner) findViewById(R.id.spinner_order);

        // The search box and both buttons route back into onEditorAction and onClick.
        searchEdit.setFocusable(true);
        searchEdit.setOnEditorActionListener(this);
        findViewById(com.sybevik.jianshu.R.id.ib_back).setOnClickListener(this);
        findViewById(com.sybevik.jianshu.R.id.img_search).setOnClickListener(this);


    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Back hides the keyboard before finishing. The search icon always requests page 1,
        // restarting the list for the current query and order.
        int id = view.getId();
        if (id == com.sybevik.jianshu.R.id.ib_back) {
            DeviceUiUtils.hideKeyboard(this);
            finish();
        } else if (id == com.sybevik.jianshu.R.id.img_search) {
            presenter.search(1);
        }
        // Runs for every click, including after finish() on back.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_article);

        // Without an intent the method stops here, before the presenter and views are set up.
        if (getIntent() == null)
            return;
        // The id is passed to the presenter as read, null if the extra is absent.
        String collectionId = getIntent().getStringExtra("KEY_ID");
        presenter = new NoteSearchPresenter(this, collectionId);
        presenter.start();

        // Order matters: initView assigns recyclerView and orderSpinner, which initAdapter and
        // setupOrderSpinner then use.
        initView();
        initAdapter();
        setupOrderSpinner(orderSpinner);
    }

    /**
     * Only the keyboard's search action is consumed (returns true) and starts page 1; other
     * actions return false and keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                presenter.search(1);
                return true;
        }
        return false;
    }

    /**
     * Retry reloads from page 1.
     */
    @Override
    protected void onRetryClicked() {
        presenter.search(1);
    }

    /**
     * Called by the presenter before each request and when it completes; both bodies are empty, so
     * no progress indicator appears.
     */
    public void showProgress() {
    }

    public void hideProgress() {
    }

    /**
     * Looks the spinner up again instead of using the field. It then resolves the current theme's
     * card_corner_frame attribute to a resource id for the drop-down popup background.
     * setPopupBackgroundResource needs API 16, hence the JELLY_BEAN check.
     */
    @Override
    public void switchTheme(ThemeManager.THEME newTheme) {
        super.switchTheme(newTheme);
        Resources.Theme theme = getTheme();
        TypedValue value = new TypedValue();
        orderSpinner = (Spinner) findViewById(R.id.spinner_order);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.card_corner_frame, value, true);
            orderSpinner.setPopupBackgroundResource(value.resourceId);
        }
    }

    @Override
    protected boolean isAutoSwitchTheme() {
        return true;
    }

    /**
     * Starts this screen for one collection; the id travels as the KEY_ID extra that onCreate
     * reads.
     */
    public static void launch(Context context, String collectionId) {
        Intent intent = new Intent(context, CollectionSearchNotesActivity.class);
        intent.putExtra("KEY_ID", collectionId);
        context.startActivity(intent);
    }

    /**
     * Fills the spinner from the search_note_order string array, using textview1 for the closed
     * row and textview2 for drop-down entries. Positions map to sort keys: 1 published_at, 2
     * commented_at, 3 top, and 0 or any other position an empty string.
     */
    private void setupOrderSpinner(Spinner spinner) {
        String[] array = getResources().getStringArray(R.array.search_note_order);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, com.sybevik.jianshu.R.layout.textview1, array);
        arrayAdapter.setDropDownViewResource(com.sybevik.jianshu.R.layout.textview2);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the entry already in effect sends no repeat request, though the
                // selection is still tracked.
                if (lastOrderIndex == position) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                switch (position) {
                    case 1:
                        orderBy = "published_at";
                        break;
                    case 2:
                        orderBy = "commented_at";
                        break;
                    case 3:
                        orderBy = "top";
                        break;
                    case 0:
                    default:
                        orderBy = "";
                        break;
                }
                lastOrderIndex = position;
                // Clears the list returned by getAllItems and notifies the adapter before page 1
                // is requested under the new order. For example, moving from position 0 to 2 sets
                // commented_at, empties the list and loads page 1.
                if (adapter != null && adapter.getAllItems() != null && adapter.getAllItems().size() > 0) {
                    adapter.getAllItems().clear();
                    adapter.notifyDataSetChanged();
                }
                presenter.search(1);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }




}
