/*
 * Lists users returned by UserApi.getChatUsers for the current user's id, 15 per page. Creation
 * and pull-to-refresh reset paging and load page 1, which replaces the adapter's data. Reaching
 * the bottom loads the page the list reports and appends it. Tapping a row opens
 * UserCenterActivity for that user, and the search text view opens SearchChatUserActivity.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.adapter.UserListAdapter;
import com.sybevik.jianshu.api.ApiCallbacks;
import com.sybevik.jianshu.api.UserApi;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.obrovan.haruki.R;

import java.util.List;

public class ChatUsersActivity extends BaseActivity2 {
    private ListViewLisOnBottom listViewUsers;
    private SwipeRefreshLayout swipeRefreshLayout;

    private UserListAdapter userListAdapter;
    /**
     * Read in onCreate before the first load, because loadUsers uses its id.
     */
    private UserRB currentUser; // current user who logged in

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_chat_users);

        currentUser = JSMainApplication.getInstance().getCurrentUser();

        initView();

        loadFirstPage();
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout_userlist);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        listViewUsers = (ListViewLisOnBottom) findViewById(R.id.listview_userlist);
        listViewUsers.setOnItemClickListener(itemClickListener);
        // Lets focusable views inside the rows take focus.
        listViewUsers.setItemsCanFocus(true);
        listViewUsers.setListenerOnBottom(true, true, this,
                scrollToBottomListener);

        // Created empty and attached once; later loads replace or append its data instead of
        // swapping the adapter.
        userListAdapter = new UserListAdapter(this);
        listViewUsers.setAdapter(userListAdapter);

    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.text_search:
                SearchChatUserActivity.start(this);
                break;
            default:
                break;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadFirstPage();
        }
    };

    ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {

        @Override
        public void toBottom(AbsListView view) {
            loadUsers(listViewUsers.getPage());
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The user id becomes a String through concatenation with an empty string.
            UserCenterActivity.start(ChatUsersActivity.this,
                    ""
                            + userListAdapter.getData().get(position).id);
        }
    };

    private void loadFirstPage() {
        // Resets paging so later bottom-scroll loads continue from page 2.
        listViewUsers.reset();
        loadUsers(1);
    }

    private void loadUsers(final int page) {
        // Requests 15 users per page and passes swipeRefreshLayout along with the callback.
        UserApi.getChatUsers(currentUser.id, page, 15,
                swipeRefreshLayout, new ApiCallbacks.PagedCallback() {

                    @Override
                    public void onFinish(Object result) {
                        // Each callback casts its result: Boolean for onFinish, Integer for
                        // onCount and List<UserRB> for onResult; any other type throws
                        // ClassCastException.
                        handleFinish((Boolean) result);
                    }

                    @Override
                    public void onCount(Object result) {
                        handleCount((Integer) result);
                    }

                    @Override
                    public void onResult(@SuppressWarnings("unchecked")
                                  Object result) {
                        handleUsers((List<UserRB>) result);
                    }

                    private void handleUsers(List<UserRB> users) {
                        // Page 1 replaces the data and later pages append, so a refresh after
                        // three pages leaves only the 15 newly loaded users.
                        if (page > 1)
                            userListAdapter.addData(users);
                        else
                            userListAdapter.setData(users);

                        listViewUsers.setUpTolastPage(users.size(),
                                15);
                    }

                    // The count is received but not used.
                    private void handleCount(Integer count) {
                    }

                    private void handleFinish(Boolean isSuccess) {
                        // Only pages after the first report their outcome to the list's
                        // loading-more state.
                        if (page > 1)
                            listViewUsers.setFinishLoad(isSuccess);
                    }
                });
    }

    /**
     * Starts the screen for a result with request code 2210.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChatUsersActivity.class);
        activity.startActivityForResult(intent,
                2210);
    }
}
