/*
 * Shows one book rank list in a lazily loaded fragment and leaves paging to a presenter built with
 * the list key from the fragment's arguments. onCreate reads that key, initView creates the
 * adapter and presenter, and onStartLoadData starts the presenter once the base class decides to
 * load. The presenter pushes pages back through addItems and setItems, and the adapter asks for
 * further pages through onFlipOver.
 */
package com.sybevik.jianshu.ui.serial.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.ui.serial.adapter.SerialBookRangeAdapter;
import com.sybevik.jianshu.ui.serial.contract.BookRankPresenter;
import com.sybevik.jianshu.ui.serial.contract.BookRankView;
import com.sybevik.jianshu.ui.serial.presenter.BookRangePresenter;
import com.obrovan.haruki.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.event.SafeConsumer;

public class BookRankFragment extends LazyLoadFragment implements BookRankView, AutoFlipOverRecyclerViewAdapter.ReloadListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener {
    private BookRankPresenter presenter;
    private SerialBookRangeAdapter rangeAdapter;
    private RecyclerView recyclerView;
    /**
     * Login status subscription taken in onAttach and released in onDetach.
     */
    private Disposable busDisposable;
    /**
     * List key read from the KEY_DATA argument; it must be set before initView, which passes it to
     * the presenter.
     */
    private String dataValue;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_rank_page;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_layout_serial;
    }

    @Override
    public void addItems(List<BookRecommend> items) {
        rangeAdapter.addItems(items);
        rangeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setItems(List<BookRecommend> items) {
        rangeAdapter.setItems(items);
        rangeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = (RecyclerView) getViewById(R.id.rv_serial);
        TextView toastView = (TextView) getViewById(R.id.refresh_toast);
        rangeAdapter = new SerialBookRangeAdapter();
        // The presenter receives the adapter directly as well as this view, and only the flip-over
        // listener is registered on the adapter here.
        presenter = new BookRangePresenter(this, dataValue, rangeAdapter);
        rangeAdapter.setOnFlipOverListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(rangeAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        busDisposable = jianshu.foundation.event.EventBus.getInstance().subscribeByType(LoginStatusEvent.class, new SafeConsumer<LoginStatusEvent>() {
            @Override
            public void consume(LoginStatusEvent event) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are read without a null check, so the fragment must be created with a Bundle
        // holding KEY_DATA.
        dataValue = bundle.getString("KEY_DATA");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null until onAttach has subscribed; unsubscribing releases the subscription so its
        // consumer is no longer called after detach.
        if (busDisposable != null) {
            jianshu.foundation.event.EventBus.getInstance().unsubscribe(busDisposable);
        }
    }

    @Override
    public void onFlipOver(int nextPage) {
        if (presenter != null) {
            // false marks this as a normal next-page load, as opposed to the reload in onReload.
            presenter.loadPage(nextPage, false);
        }
    }

    @Override
    public void onReload(int currentPage) {
        if (presenter != null) {
            // Reload ignores currentPage and starts over from page 1, with the flag set to true.
            presenter.loadPage(1, true);
        }
    }

    @Override
    public void onRefreshPage() {

    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        // Retry goes through the same entry point as the first load, which restarts the presenter.
        onStartLoadData();
    }

    @Override
    protected void onStartLoadData() {
        // presenter is created in initView, so this must run after the view is built.
        presenter.start();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // The adapter restyles its rows for the new theme after the base class has applied it.
        rangeAdapter.notifyThemeChanged(theme);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (rangeAdapter != null) {
            }
        }
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

}
