/*
 * Shows a collection's members in a three-column grid built from one flat row list: a managers
 * heading with the owner and up to two editors, a plain heading, an optional recommended-authors
 * block of up to six users, then a subscriber-count heading followed by pages of users fetched 15
 * at a time. newInstance stores the arguments, onAttach reads them, onCreateView inflates the
 * layout, and onActivityCreated wires the grid and starts loading. When the parent is a
 * LazyViewPager, loading waits for onPageSelected instead. Each row's type field picks both its
 * span width and its view holder.
 */
package com.sybevik.jianshu.ui.user.collection.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.recyclerview.LoadMoreAdapter;
import com.sybevik.jianshu.common.widget.recyclerview.PageRecyclerView;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.GetCollectionRecommendedUsersRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.CollectionCoEditorsListActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.widget.LazyViewPager;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

/**
 * 成员页面
 */
public class MembersFragment extends BaseJianShuFragment implements LazyViewPager.OnPageSelectedListener {
    /**
     * Inflated in onCreateView and used in onActivityCreated to find the list, so that order is
     * required.
     */
    private View rootView;

    private PageRecyclerView recyclerView;

    private MembersAdapter adapter;

    /**
     * Set once the first selection in a LazyViewPager has started requestData, so later
     * reselections do not reload.
     */
    private boolean dataLoaded = false;

    /**
     * Read from the arguments in onAttach; collection must be present because its id is converted
     * there.
     */
    private Collection collection;
    private List<UserRB> editors;
    private CommonUser owner;
    private String collectionId;


    /**
     * Needs owner and editors already read in onAttach and recyclerView already found, because the
     * adapter is built from them here.
     */
    private void initView() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows owned by LoadMoreAdapter itself, at header or footer positions, always take
                // the full width.
                boolean isFull = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
                if (isFull) {
                    return layoutManager.getSpanCount();
                }
                // 标题行占满一行，用户项(类型3)每行三个
                int itemViewType = adapter.getItemViewType(position);
                // Types 1, 2, 4 and 5 are headings and span all three columns. With an owner and
                // two editors the rows are [1, 3, 3, 3, 4], which gives one heading line, one row
                // of three avatars, then another heading line.
                if (itemViewType == 1
                        || itemViewType == 2
                        || itemViewType == 4
                        || itemViewType == 5
                ) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The span lookup reads the adapter field only when getSpanSize runs, so assigning it
        // here, after the lookup was created, is enough as long as no layout happens earlier.
        adapter = new MembersAdapter(owner, editors);
        recyclerView.setAdapter(adapter);
        // With automatic paging turned off, later pages arrive only through this listener, which
        // passes the page number on to loadMore.
        recyclerView.setIsAutoLoadNextPage(false);
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage(int page) {
                loadMore(page);
            }
        });
    }

    /**
     * Resets paging and fetches page 1 with a page size of 15. An empty or null result adds
     * nothing, and the success path does not touch the finish or end state.
     */
    private void requestData() {
        recyclerView.reset();
        ApiManager.getInstance().getCollectionUsersByRange(collectionId, 1, 15, new DefaultHttpCallback<List<CollectionTinyUser>>() {
            @Override
            public void onSuccess(final List<CollectionTinyUser> list) {
                if (list != null && list.size() > 0) {
                    // Adding the users is deferred by 100 ms and run through the list view's post
                    // queue rather than directly inside the callback.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addUsers(list);
                        }
                    }, 100);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Reports the load as not finished so the list can show its failed state.
                recyclerView.setFinishLoad(false);
            }
        });
    }

    /**
     * Requests up to 10 recommended users for this single collection id but shows at most six.
     * That matches the see-all link, which appears only when the collection has more than six
     * recommendations.
     */
    public void loadRecommendedUsers() {
        ArrayList<String> targetIds = new ArrayList<>(1);
        targetIds.add(collectionId);
        GetCollectionRecommendedUsersRequestModel body = new GetCollectionRecommendedUsersRequestModel();
        body.count = 10;
        body.page = 1;
        ApiManager.getInstance().getRecommendedUsers(body, targetIds, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> list) {

                if (list != null && list.size() > 0) {
                    // For a response of 10 users, subList(0, 6) keeps the first six. A list of six
                    // or fewer is used whole.
                    List<UserRB> subList = list.size() > 6 ? list.subList(0, 6) : list;
                    List<CollectionTinyUser> tinyUserList = new ArrayList<>();
                    // Copies only id, slug, avatar and nickname into the row model the adapter
                    // shows.
                    for (UserRB userRB : subList) {
                        CollectionTinyUser user = new CollectionTinyUser();
                        user.id = userRB.id;
                        user.slug = userRB.slug;
                        user.avatar = userRB.avatar;
                        user.nickname = userRB.nickname;
                        tinyUserList.add(user);
                    }
                    adapter.addRecommendedUsers(tinyUserList);
                }
            }

            @Override
            public void onCompleted() {
                // The subscriber list is started from here, after the recommended request, so its
                // rows are appended after the recommended block when onCompleted follows
                // onSuccess.
                MembersFragment.this.requestData();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Unlike the other failure handlers, this one does not call super.onFailure.
                recyclerView.setFinishLoad(false);
            }
        });
    }

    /**
     * Runs after onCreateView, so rootView is already inflated here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (PageRecyclerView) rootView.findViewById(R.id.recycler);
        initView();
        // Inside a LazyViewPager nothing loads yet. onPageSelected later starts only requestData,
        // so no recommended block is fetched on that path.
        if (getView().getParent() instanceof LazyViewPager) {
            //父容器是LazyViewPager时，在onPageSelected中加载
        } else {
            // Fetching recommended authors first is skipped entirely when the collection reports
            // none.
            if (collection.recommended_users_count > 0) {
                loadRecommendedUsers();
            } else {
                requestData();
            }

        }
    }

    /**
     * getArguments must hold the bundle built by newInstance; a missing collection fails when its
     * id is converted.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        collection = (Collection) arguments.getSerializable("collection");
        owner = (CommonUser) arguments.getSerializable("owner");
        // Raw cast back to the ArrayList stored by newInstance.
        editors = (ArrayList) arguments.getSerializable("editors");
        collectionId = String.valueOf(collection.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collection_more, container, false);
        return rootView;
    }

    /**
     * A selection that arrives before onActivityCreated, while recyclerView is still null, is
     * ignored and leaves dataLoaded false, so the next selection can still load.
     */
    @Override
    public void onPageSelected(int position) {
        if (!dataLoaded && recyclerView != null) {
            requestData();
            dataLoaded = true;
        }
    }

    /**
     * Appends the requested page and passes its size to updateEndState. A null list counts as 0,
     * and a full page counts as 15.
     */
    private void loadMore(int page) {
        ApiManager.getInstance().getCollectionUsersByRange(collectionId, page, 15, new DefaultHttpCallback<List<CollectionTinyUser>>() {
            @Override
            public void onSuccess(List<CollectionTinyUser> list) {
                if (list != null && list.size() > 0) {
                    adapter.addUsers(list);
                }
                int size = list == null ? 0 : list.size();
                recyclerView.updateEndState(size);
                recyclerView.setFinishLoad(true);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                recyclerView.setFinishLoad(false);
            }
        });
    }

    /**
     * Keeps every row, headings included, in items2, and each row's type decides its view. The
     * constructor seeds the fixed managers section, and later calls append the recommended and
     * subscriber sections.
     */
    private class MembersAdapter extends LoadMoreAdapter {
        private LayoutInflater inflater;
        private CommonUser owner;
        private int coeditorsCount;
        private int avatarSizePx;

        private MembersAdapter(CommonUser owner, List<UserRB> editors) {
            // Avatars are requested at 40 dp square, converted to pixels once here.
            avatarSizePx = DeviceUiUtils.dpToPx(40.0F);
            inflater = LayoutInflater.from(getActivity());
            this.owner = owner;

            CollectionTinyUser header1 = new CollectionTinyUser();
            header1.type = 1;
            // Field initializers run before this constructor body, so items2 already exists here
            // even though it is declared at the end of the class.
            items2.clear();
            items2.add(header1);

            if (owner != null) {
                CollectionTinyUser first = new CollectionTinyUser();
                first.id = owner.id;
                first.slug = owner.slug;
                // Marks the owner so its row shows the creator tag.
                first.isCreator = true;
                first.type = 3;
                first.avatar = owner.getAvatar();
                first.nickname = owner.nickname;
                items2.add(first);
            }

            if (editors != null && editors.size() > 0) {
                // At most two editors appear inline. With five editors only editors 0 and 1 are
                // added, and the rest are reached through the see-all managers link.
                for (int i = 0, count = Math.min(editors.size(), 2); i < count; i++) {
                    UserRB editor = editors.get(i);
                    CollectionTinyUser item = new CollectionTinyUser();
                    item.id = editor.id;
                    item.slug = editor.slug;
                    item.type = 3;
                    item.avatar = editor.getAvatar();
                    item.nickname = editor.nickname;
                    items2.add(item);

                }
                // Stays 0 when there are no editors, so the managers heading then reads "(1)",
                // counting only the owner.
                coeditorsCount = collection.coeditors_count;
            }
            CollectionTinyUser header4 = new CollectionTinyUser();
            header4.type = 4;
            // The type 4 heading always closes the managers section, even when there is no owner
            // and there are no editors.
            items2.add(header4);
        }


        @Override
        protected void bindItemViewHolder(ThemeViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 3) {
                UserItemViewHolder itemHolder = (UserItemViewHolder) holder;
                CollectionTinyUser item = items2.get(position);
                loadAvatar(item.avatar, itemHolder.avatarView);
                setName(item.nickname, itemHolder.nameView);
                itemHolder.creatorTag.setVisibility(item.isCreator ? View.VISIBLE : View.GONE);
                // The name and the avatar both open the same user page through toItemIndex, using
                // the position captured at bind time.
                itemHolder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        toItemIndex(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                itemHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        toItemIndex(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (type == 2) {
                CountHeaderViewHolder itemHolder = (CountHeaderViewHolder) holder;
                itemHolder.countView.setText(String.format("关注的人(%s)", collection.subscribers_count));
            } else if (type == 1) {
                ManagersHeaderViewHolder itemHolder = (ManagersHeaderViewHolder) holder;
                // The managers count adds 1 to the co-editor count for the owner. For 5 co-editors
                // it reads "管理员(6)".
                itemHolder.managersCountView.setText(String.format("管理员(%s)", coeditorsCount + 1));
                // The see-all managers link is wired only when there are more co-editors than the
                // two shown inline.
                if (coeditorsCount > 2) {
                    itemHolder.allManagersView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // A rapid repeat click still reports the click to the tracking helper
                            // before it returns without navigating.
                            if (ViewUtils.isRapidClick()) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (getActivity() != null) {
                                // Passes -1 as the owner id when no owner was supplied.
                                CollectionCoEditorsListActivity.startShowList(getActivity(), true, collectionId, owner == null ? -1 : owner.id);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    itemHolder.allManagersView.setVisibility(View.GONE);
                }
            } else if (type == 5) {
                RecommendHeaderViewHolder itemHolder = (RecommendHeaderViewHolder) holder;
                itemHolder.titleView.setText(String.format("推荐作者(%s)", collection.recommended_users_count));
                // The link is shown only when there are more than six recommended authors, since
                // six is the most shown inline.
                itemHolder.seeAllView.setVisibility(collection.recommended_users_count > 6 ? View.VISIBLE : View.GONE);
                itemHolder.seeAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (ViewUtils.isRapidClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        EventTracker.trackRecommendedUserPage(getActivity(), "专题页");
                        CollectionCoEditorsListActivity.startRecommended(getActivity(), collection.id,
                                collection.recommended_users_count, true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The row count is mapped through LoadMoreAdapter's toAdapterPosition, so the
            // adapter's own extra rows are included.
            return toAdapterPosition(items2.size());
        }

        @Override
        public int getViewType(int position) {
            return items2.get(position).type;
        }

        /**
         * Ignores rapid repeat taps, then opens the profile page of the user at that row index.
         */
        private void toItemIndex(int position) {
            if (ViewUtils.isRapidClick()) return;

            CollectionTinyUser user = items2.get(position);

            LogUtil.logInfo("www", "user.id " + (user == null ? "null" : user.id));

            UserCenterActivity.start(getActivity(), String.valueOf(user.id));
        }

        /**
         * Each row type gets its own layout and holder. An unknown type returns null.
         */
        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View itemView = inflater.inflate(R.layout.item_collection_more_header_1, parent, false);
                return new ManagersHeaderViewHolder(itemView);
            } else if (viewType == 2) {
                View itemView = inflater.inflate(R.layout.item_collection_more_header2, parent, false);
                return new CountHeaderViewHolder(itemView);
            } else if (viewType == 4) {
                View itemView = inflater.inflate(R.layout.item_collection_more_header3, parent, false);
                return new PlainHeaderViewHolder(itemView);
            } else if (viewType == 3) {
                View itemView = inflater.inflate(R.layout.item_collection_more_item_1, parent, false);
                return new UserItemViewHolder(itemView);
            } else if (viewType == 5) {
                View itemView = inflater.inflate(R.layout.item_collection_more_recommend_author_header, parent, false);
                return new RecommendHeaderViewHolder(itemView);
            }
            return null;
        }

        private void loadAvatar(String url, ImageView imageView) {
            // A null URL leaves the image view as it is. Otherwise a URL sized to the 40 dp avatar
            // is requested.
            if (url != null) {
                String fitUrl = ImageUrlUtil.fittedImageUrl(url, avatarSizePx, avatarSizePx);
                ImageLoader.loadAvatar(getContext(), imageView, fitUrl);
            }
        }

        private void setName(String name, TextView textView) {
            textView.setText(name);
        }

        /**
         * Ensures the type 2 subscriber-count heading is inserted only once, just before the first
         * batch of users.
         */
        private boolean headerAdded = false;

        public void addUsers(List<CollectionTinyUser> list) {
            if (list != null && list.size() > 0) {
                if (!headerAdded) {
                    CollectionTinyUser item2 = new CollectionTinyUser();
                    item2.type = 2;
                    items2.add(item2);
                    headerAdded = true;
                }
                // Server rows are retagged as type 3 so they bind as user cells.
                for (CollectionTinyUser ctu : list) {
                    ctu.type = 3;
                }
                items2.addAll(list);
                // Refreshes the whole list rather than only the inserted range.
                notifyDataSetChanged();
            }
        }

        /**
         * 添加推荐作者
         */
        private void addRecommendedUsers(List<CollectionTinyUser> users) {
            // Adds the heading without any check. The only caller passes a non-empty list, so the
            // heading always has users under it.
            CollectionTinyUser recommendHeader = new CollectionTinyUser();
            recommendHeader.type = 5;
            items2.add(recommendHeader);
            for (CollectionTinyUser user : users) {
                user.type = 3;
            }
            items2.addAll(users);
            notifyDataSetChanged();
        }

        private final List<CollectionTinyUser> items2 = new ArrayList<>();

    }

    /**
     * Holds the avatar, creator tag and name views that bind fills for type 3 rows.
     */
    private static class UserItemViewHolder extends ThemeViewHolder {
        public ImageView avatarView;
        public TextView creatorTag;
        public TextView nameView;

        private UserItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            creatorTag = (TextView) itemView.findViewById(R.id.tv_creator);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The count label and the see-all managers link for the type 1 heading.
     */
    private static class ManagersHeaderViewHolder extends ThemeViewHolder {
        TextView managersCountView;
        TextView allManagersView;

        private ManagersHeaderViewHolder(View itemView) {
            super(itemView);
            managersCountView = (TextView) itemView.findViewById(R.id.tv_managers_count);
            allManagersView = (TextView) itemView.findViewById(R.id.tv_all_managers);
        }
    }

    /**
     * The subscriber-count label for the type 2 heading.
     */
    private static class CountHeaderViewHolder extends ThemeViewHolder {
        TextView countView;

        private CountHeaderViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }

    /**
     * The type 4 heading has no views that bind needs to fill.
     */
    private static class PlainHeaderViewHolder extends ThemeViewHolder {

        private PlainHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The title and see-all link for the type 5 recommended-authors heading.
     */
    private static class RecommendHeaderViewHolder extends ThemeViewHolder {

        TextView seeAllView;
        TextView titleView;

        private RecommendHeaderViewHolder(View itemView) {
            super(itemView);
            seeAllView = (TextView) itemView.findViewById(R.id.tvAll);
            titleView = (TextView) itemView.findViewById(R.id.tvRecommendAuthor);
        }
    }

    /**
     * The three values are stored as Serializable arguments under the keys that onAttach reads
     * back. Editors is typed as ArrayList so it can be stored that way.
     */
    public static MembersFragment newInstance(Collection collection, CommonUser owner, ArrayList<UserRB> editors) {
        MembersFragment membersFragment = new MembersFragment();
        Bundle args = new Bundle();
        args.putSerializable("collection", collection);
        args.putSerializable("owner", owner);
        args.putSerializable("editors", editors);
        membersFragment.setArguments(args);
        return membersFragment;
    }
}
