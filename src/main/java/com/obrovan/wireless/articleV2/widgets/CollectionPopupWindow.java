/*
 * Shows a popup list of collections for one list source, fetched page by page, with a dim overlay
 * over the activity behind it. The constructor inflates the layout, connects the RecyclerView to
 * the inner adapter and sizes the window. showAtLocation starts the first page load and adds the
 * overlay, and the dismiss listener removes it. Later pages are requested through the adapter's
 * flip-over callback. The flags dataLoaded and firstPageLoading are shared by showAtLocation and
 * loadPage: page 1 is not requested again while it is pending or after a list has arrived.
 */
package com.obrovan.wireless.articleV2.widgets;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.obrovan.article.R;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ScreenUtils;

/**
 * PopupWindow for collection list
 */

public class CollectionPopupWindow extends PopupWindow {

    private RecyclerView recyclerView;
    private Activity activity;
    private CollectionAdapter adapter;
    private String listSource;
    private View progressView;
    /**
     * Set only when a request returns a non-null list. A null first page therefore leaves it
     * false, and the next show asks for page 1 again.
     */
    private boolean dataLoaded;
    /**
     * True from the moment page 1 is requested until its onCompleted runs. This stops a second
     * show from sending a duplicate page-1 request in the meantime.
     */
    private boolean firstPageLoading;
    private ViewGroup contentContainer;
    private View dimView;
    private View contentView;

    public CollectionPopupWindow(Activity activity, String listSource) {
        super();
        this.listSource = listSource;
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_article_collection_list, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        //初始化recyclerView
        adapter = new CollectionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reports the page it wants next. Each report becomes one request for 15
        // items, and the results are appended to the list.
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int currentPage) {
                loadPage(currentPage);
            }
        });
        progressView = contentView.findViewById(R.id.linear_progress);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 60% of the screen height, truncated to an int. On a 1920 px tall screen
        // the window is 1152 px.
        setHeight((int) (ScreenUtils.getScreenHeight() * 0.6));
        setFocusable(true);
        // Because the window is focusable and outside-touchable, a touch outside it can dismiss
        // it. Dismissal runs dismissListener, which removes the dim view.
        setOutsideTouchable(true);
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.common_bg_height, typedValue, true);//第一个参数为属性的name，如：R.attr.actionBarSize。 resourceId为R文件中的属性 id
        // The theme attribute resolves to a drawable resource id, so the window background follows
        // the active theme.
        setBackgroundDrawable(activity.getResources().getDrawable(typedValue.resourceId));
        setOnDismissListener(dismissListener);

        // The dim view is added to the activity's content frame, not to the popup, so it covers
        // the page underneath the popup window.
        contentContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        dimView = new View(activity);
        dimView.setBackgroundColor(activity.getResources().getColor(R.color.half_transaction));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Showing over a finishing activity is skipped entirely: there is no load, no window and
        // no overlay.
        if (parent != null && ActivityUtils.isActivityFinishing(parent.getContext())) {
            return;
        }
        // The first request is sent before the window appears, and progressView covers the wait.
        if (!dataLoaded && !firstPageLoading) {
            loadPage(1);
        }
        setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        // The overlay is added after the window is shown. The matching removal happens in
        // dismissListener.
        if (contentContainer != null) {
            contentContainer.addView(dimView);
        }
    }

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (contentContainer != null) {
                contentContainer.removeView(dimView);
            }
        }
    };


    /**
     * Only page 1 sets firstPageLoading and shows the progress view; later pages load without an
     * indicator. Results go through adapter.addItems, so pages are appended in the order their
     * responses arrive.
     */
    private void loadPage(final int page) {
        if (page == 1) {
            firstPageLoading = true;
        }
        if (page == 1 && progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        ApiManager.getInstance().getCollectionsWithFlag(listSource, false, page, 15, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> collectionList) {
                // A null list adds nothing and leaves dataLoaded unchanged. onCompleted still
                // clears the page-1 loading state.
                if (collectionList == null) {
                    return;
                }
                dataLoaded = true;
                adapter.addItems(collectionList);
            }

            @Override
            public void onCompleted() {
                // The reset happens in onCompleted rather than in onSuccess, so it follows the
                // completion callback whether or not a list was delivered.
                if (page == 1) {
                    firstPageLoading = false;
                }
                if (page == 1 && progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private class CollectionAdapter extends AutoFlipOverRecyclerViewAdapter<Collection> {

        /**
         * The 36 dp size is converted to pixels once per adapter. It is used as both the width and
         * the height of the rounded cover image.
         */
        private int coverSize = DeviceUiUtils.dpToPx(36.0F);

        public CollectionAdapter() {
            super();
        }

        @Override
        protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_collection, parent, false);
            return new CollectionViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder viewHolder, int position) {
            super.onBindItemViewHolder(viewHolder, position);
            CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            Collection collection = getItem(position);
            holder.titleView.setText(collection.title);
            // 专题作者、文章数目、关注人数
            String submissionState = String.format("%1$s  %2$d篇文章  %3$d人关注", collection.owner.nickname, collection.notes_count, collection.subscribers_count);
            holder.submissionStateView.setText(submissionState);
            // Passing true lets the button offer push reminders after a successful follow.
            // followChangeListener redraws the list when a response belongs to a collection the
            // button no longer shows.
            holder.followButton.bind(collection, true, followChangeListener);
            // The adapter position is stored as the tag, so the one shared click listener can find
            // the tapped item.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickListener);
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(activity, holder.coverImage, collection.getImage(), coverSize, coverSize);
        }

        private FollowCollectionButton.CollectionChangeListener followChangeListener = new FollowCollectionButton.CollectionChangeListener() {
            @Override
            public void onCollectionChanged(Collection collection) {
                // Every row is rebound, so recycled follow buttons pick up the changed model's
                // subscription and progress state.
                notifyDataSetChanged();
            }
        };

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isRapidClick()) return;
                int position = (int) v.getTag();
                // Opens the collection page by its id through the bus. The position comes from the
                // tag set in onBindItemViewHolder.
                BusinessBus.post(activity, "mainApps/callCollectionActivity", String.valueOf(getItem(position).id), "文章页");
            }
        };
    }

    /**
     * Holds the four child views of one item row, looked up once when the view is inflated.
     */
    private static class CollectionViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
        final RoundedImageView coverImage;
        final TextView titleView;
        final TextView submissionStateView;
        final FollowCollectionButton followButton;

        public CollectionViewHolder(View view) {
            super(view);
            coverImage = (RoundedImageView) view.findViewById(R.id.img_collect_icon);
            titleView = (TextView) view.findViewById(R.id.text_collection_title);
            submissionStateView = (TextView) view.findViewById(R.id.text_submission_state);
            followButton = (FollowCollectionButton) view.findViewById(R.id.btn_follow_collection);
        }
    }
}
