/*
 * Shows a user's profile summary above a three-column grid of users, loaded in pages of 15 from
 * getCollectionUsers for the id given to setData. The adapter's backing list starts with a profile
 * row and a divider row. The first non-empty page adds a single heading row, every page appends
 * user cells, and each entry stores its own view type. The first request runs from initView unless
 * the fragment's parent is a LazyViewPager, in which case it waits for the first onPageSelected;
 * later pages come through the recycler's next-page callback into loadMore. Tapping the profile
 * row, or a user's avatar or name, opens that user's center page.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.fragment;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.recyclerview.LoadMoreAdapter;
import com.sybevik.jianshu.common.widget.recyclerview.PageRecyclerView;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.widget.LazyViewPager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

public class NotebookMoreFragment extends BaseJianShuFragment implements LazyViewPager.OnPageSelectedListener {

    private UserListAdapter adapter;

    /**
     * Set once the page-selection path has issued the first request, so selecting the page again
     * does not reload.
     */
    private boolean hasRequested = false;
    private PageRecyclerView recyclerView;

    /**
     * Both are set by setData and must be in place before loading starts. user is read each time
     * the profile row binds.
     */
    private String userId;
    private UserRB user;

    /**
     * Appends one later page of 15 users. The recycler is told how many new entries arrived, or 0
     * when the list is null. It then gets setFinishLoad(true) on success or setFinishLoad(false)
     * on failure.
     */
    private void loadMore(int loadPage) {
        ApiManager.getInstance().getCollectionUsers(userId, loadPage, 15, new DefaultHttpCallback<List<CollectionTinyUser>>() {

            @Override
            public void onSuccess(List<CollectionTinyUser> users) {
                if (users != null && users.size() > 0) {
                    adapter.addUsers(users);
                }
                int newItemCount = users == null ? 0 : users.size();
                recyclerView.updateEndState(newItemCount);
                recyclerView.setFinishLoad(true);

            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                recyclerView.setFinishLoad(false);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    public static NotebookMoreFragment newInstance() {
        return new NotebookMoreFragment();
    }

    /**
     * Resets the recycler's paging state and requests page 1. The users that arrive are appended
     * after the profile and divider rows.
     */
    private void requestData() {

        recyclerView.reset();


        ApiManager.getInstance().getCollectionUsers(userId, 1, 15, new DefaultHttpCallback<List<CollectionTinyUser>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onSuccess(List<CollectionTinyUser> users) {


                if (users != null && users.size() > 0) {
                    adapter.addUsers(users);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }

        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_more;
    }


    @Override
    protected void initView(View containView) {
        super.initView(containView);


        // Sets three columns. Ordinary user cells take one column each, so three sit on a row. The
        // adapter's header and footer positions, and the profile, heading and divider types, take
        // the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                boolean isHeaderOrFooter = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
                if (isHeaderOrFooter) {
                    return layoutManager.getSpanCount();
                }
                int type = adapter.getItemViewType(position);
                switch (type) {
                    case UserListAdapter.USER_INFO_TYPE:
                    case UserListAdapter.HEADER_VIEW_TYPE:
                    case UserListAdapter.DIVIDER_VIEW_TYPE:
                        return layoutManager.getSpanCount();
                }
                return 1;
            }
        });


        recyclerView = getViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage(int nextPage) {
                loadMore(nextPage);
            }
        });

        // Loads at once when no LazyViewPager parent will deliver a page-selected event.
        if (!(getView().getParent() instanceof LazyViewPager)) { //没有ViewPager嵌套, 就不需要等ViewPager控制页面选中
            requestData();
        }
    }

    /**
     * If the view is not built yet, this returns before setting hasRequested, so a later selection
     * can still trigger the first request.
     */
    @Override
    public void onPageSelected(int index) {

        if (!hasRequested) {
            if (recyclerView == null) {
                return;
            }
            requestData();
            hasRequested = true;
        }
    }


    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue themeValue) {
        super.onSwitchTheme(theme, themeValue);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the first request, since userId goes into every query.
     */
    public void setData(String userId, UserRB user) {
        this.userId = userId;
        this.user = user;
    }

    private static class UserItemHolder extends ThemeViewHolder {

        public ImageView avatar;
        public TextView creator;
        public TextView name;

        public UserItemHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            creator = itemView.findViewById(R.id.tv_creator);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    private static class UserInfoHolder extends ThemeViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView desc;
        public TextView author;

        public UserInfoHolder(View itemView) {
            super(itemView);

            this.avatar = itemView.findViewById(R.id.avatar);
            this.name = itemView.findViewById(R.id.tv_name);
            this.desc = itemView.findViewById(R.id.tv_desc);
            this.author = itemView.findViewById(R.id.tv_author);
        }
    }

    private static class CollectionHeaderHolder extends ThemeViewHolder {
        TextView countText;
        private View divider;

        public CollectionHeaderHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tv_num);
            divider = itemView.findViewById(R.id.v_line);
        }
    }

    private static class DividerHolder extends ThemeViewHolder {
        private final View divider;

        public DividerHolder(View itemView) {
            super(itemView);
            this.divider = itemView.findViewById(R.id.v_line);
        }
    }

    /**
     * Backs the grid with one list that mixes placeholder entries and real users, each tagged with
     * its view type. Clicks find their user through the position stored in each clickable view's
     * tag.
     */
    private class UserListAdapter extends LoadMoreAdapter implements View.OnClickListener {


        /**
         * These codes are stored in each entry's type field and read back by getViewType,
         * onCreateItemViewHolder and the span lookup.
         */
        public static final int ITEM_VIEW_TYPE = 3;
        private final static int USER_INFO_TYPE = 1;
        private final static int DIVIDER_VIEW_TYPE = 4;
        private final static int HEADER_VIEW_TYPE = 2;


        private List<CollectionTinyUser> users = new ArrayList<>();
        /**
         * The 40dp size converted to pixels, used as both width and height when requesting a
         * fitted avatar URL.
         */
        private int padding; //avatar image size in px
        /**
         * Limits the heading row to a single insertion across all pages.
         */
        private boolean headerAdded = false;
        private LayoutInflater inflater;


        /**
         * Seeds the list so that index 0 is the profile row and index 1 the divider, whether or
         * not any users ever load.
         */
        public UserListAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
            padding = DeviceUiUtils.dpToPx(40.0F);

            CollectionTinyUser user1 = new CollectionTinyUser();
            user1.type = USER_INFO_TYPE;
            users.add(user1);
            CollectionTinyUser user2 = new CollectionTinyUser();
            user2.type = DIVIDER_VIEW_TYPE;
            users.add(user2);

        }

        @Override
        public int getViewType(int position) {
            return users.get(position).type;
        }

        @Override
        public int getItemCount() {
            int itemCount = users.size();
            // Passes the list size through toAdapterPosition before reporting it as the item
            // count.
            return toAdapterPosition(itemCount);
        }

        /**
         * Ignores null or empty pages. The first non-empty page inserts the heading entry, then
         * every incoming user is stamped with ITEM_VIEW_TYPE and appended. For example, a first
         * page of 15 users grows the list from 2 to 18 entries, and a second page of 15 brings it
         * to 33.
         */
        public void addUsers(List<CollectionTinyUser> userList) {

            LogUtil.logInfo("SSSS", "users != null " + (userList != null));
            if (userList != null) {
                LogUtil.logInfo("SSSS", "users.size() == " + userList.size());
            }

            if (userList == null || userList.size() <= 0) {
                return; //没有用户数据时, 只显示用户信息
            }

            if (!headerAdded) {
                CollectionTinyUser user3 = new CollectionTinyUser();
                user3.type = HEADER_VIEW_TYPE;
                users.add(user3);

                headerAdded = true;
            }

            for (CollectionTinyUser user : userList) {
                // This overwrites the type field on the caller's objects, and getViewType later
                // reads that field.
                user.type = ITEM_VIEW_TYPE;
            }

            users.addAll(userList);
            notifyDataSetChanged();
        }


        @Override
        protected void bindItemViewHolder(ThemeViewHolder genericHolder, int position) {
            int itemViewType = getItemViewType(position);
            Resources.Theme currentTheme = getActivity().getTheme();
            TypedValue typedValue = new TypedValue();

            if (itemViewType == ITEM_VIEW_TYPE) {  //用户列表 item view type
                UserItemHolder holder = (UserItemHolder) genericHolder;

                currentTheme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
                holder.name.setTextColor(getActivity().getResources().getColor(typedValue.resourceId));

                CollectionTinyUser item = users.get(position);
                loadAvatar(item.avatar, holder.avatar);
                bindText(item.nickname, holder.name);

                int visibility;
                if (item.isCreator) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }

                holder.creator.setVisibility(visibility);

                // 点击用户头像或昵称
                holder.name.setTag(position);
                // The tag holds the list position that onClick uses to find the user. The name and
                // the avatar both use this adapter as their listener.
                holder.name.setOnClickListener(this);
                holder.avatar.setTag(position);
                holder.avatar.setOnClickListener(this);
            } else if (itemViewType == HEADER_VIEW_TYPE) {
                // 关注的人 行item (头部)
                CollectionHeaderHolder ret = (CollectionHeaderHolder) genericHolder;

                currentTheme.resolveAttribute(R.attr.gray900, typedValue, true);
                ret.countText.setTextColor(getActivity().getResources().getColor(typedValue.resourceId));

                ret.countText.setText("关注的人");
                currentTheme.resolveAttribute(R.attr.listview_divider, typedValue, true);
                ret.divider.setBackgroundResource(typedValue.resourceId);
            } else if (itemViewType == USER_INFO_TYPE) {
                // 个人头部信息行
                UserInfoHolder ret = (UserInfoHolder) genericHolder;

                currentTheme.resolveAttribute(R.attr.color_99_88, typedValue, true);
                ret.desc.setTextColor(getActivity().getResources().getColor(typedValue.resourceId));
                ret.author.setTextColor(getActivity().getResources().getColor(typedValue.resourceId));

                currentTheme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
                ret.name.setTextColor(getActivity().getResources().getColor(typedValue.resourceId));

                // Without a user set through setData, the profile row keeps its colors but shows
                // no avatar or text.
                if (user != null) {

                    loadAvatar(user.avatar, ret.avatar);

                    bindText(user.getNickname(), ret.name);

                    // Both counts are turned into strings and placed in the first and second
                    // slots. For example, 1200 words and 35 likes put 1200 and 35 into the text.
                    String content = String.format("写了%1$s字，获得%2$s个赞", user.total_wordage + "", user.total_likes_received + "");
                    bindText(content, ret.desc);
                }
            } else if (itemViewType == DIVIDER_VIEW_TYPE) {
                // 分割线
                DividerHolder ret = (DividerHolder) genericHolder;


                currentTheme.resolveAttribute(R.attr.listview_divider, typedValue, true);
                ret.divider.setBackgroundResource(typedValue.resourceId);
            }
        }

        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case USER_INFO_TYPE: {
                    View view = inflater.inflate(R.layout.item_notebook_more_header_1, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (user != null) {
                                UserCenterActivity.start(getActivity(), user.id + "");
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    return new UserInfoHolder(view);
                }
                case HEADER_VIEW_TYPE: {
                    View view = inflater.inflate(R.layout.item_collection_more_header2, parent, false);
                    return new CollectionHeaderHolder(view);
                }
                case ITEM_VIEW_TYPE: {
                    View view = inflater.inflate(R.layout.item_collection_more_item_1, parent, false);
                    return new UserItemHolder(view);
                }
                case DIVIDER_VIEW_TYPE: {
                    View view = inflater.inflate(R.layout.item_collection_more_header3, parent, false);
                    return new DividerHolder(view);
                }
            }
            return null;
        }

        /**
         * Null URLs are skipped; otherwise the URL is fitted to padding by padding pixels before
         * loading.
         */
        private void loadAvatar(String url, ImageView holder) {
            if (url != null) {
                String url1 = ImageUrlUtil.fittedImageUrl(url, padding, padding);
                ImageLoader.loadAvatar(getActivity(), holder, url1);
            }
        }

        private void bindText(String content, TextView textView) {
            textView.setText(content);
        }

        /**
         * Reads the position from the tag set during binding and opens the user center for the
         * entry at that position. It then reports the click to the analytics helper.
         */
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            CollectionTinyUser user = users.get(position);

            LogUtil.logInfo("www", "user.id " + (user == null ? "null" : user.id));
            UserCenterActivity.start(getActivity(), String.valueOf(user.id));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
