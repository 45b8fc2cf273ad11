/*
 * Shows a list of collection users in one of four modes, chosen by launch extras. In management
 * mode the list is fetched page by page for idOrSlug. Independent mode fetches only page 1 and
 * sends each added user to the server. Recommended mode pages through recommended authors for
 * creatorId. In editing mode the list comes from the caller, is changed locally, and is handed
 * back on back press. Users are added through AddEditorActivity via onActivityResult, which
 * rejects duplicate ids. Deletes go to the server only when idOrSlug is set. onCreate must run
 * initView, then initData, then initTitleBar: initData configures the adapter that initView
 * creates, and the title bar reads the mode flags that initData sets.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.SpecialRecommendDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.GetCollectionRecommendedUsersRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.adapters.CollectionCoeditorAdapter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题添加作者界面
 */

public class CollectionCoEditorsListActivity extends BaseJianShuActivity {
    /**
     * Keys for launch extras; independent mode uses the literal key "INDEPEND_MODE" instead of a
     * constant.
     */
    private static final String EXTRA_FOR_SHOW_LIST = "EXTRA_FOR_SHOW_LIST";
    private static final String EXTRA_CREATOR_ID = "EXTRA_CREATOR_ID";
    private static final String EXTRA_FOR_RECOMMEND_AUTHOR = "EXTRA_FOR_RECOMMEND_AUTHOR";
    private static final String EXTRA_ID_OR_SLUG = "EXTRA_ID_OR_SLUG";
    public static final String EXTRA_CO_EDITOR = "EXTRA_CO_EDITOR";
    private static final String KEY_COUNT = "KEY_COUNT";

    /**
     * Request code for AddEditorActivity; onActivityResult handles only this code when the result
     * is RESULT_OK.
     */
    private static final int REQ_CODE_ADD_COEDTIOR = 257;

    private boolean isShowList; //是否通过管理列表跳转进来。否则是编辑进入
    private boolean isRecommendAuthor; //是否通过专题推荐作者列表跳转进来
    /**
     * Read from an int extra only in recommended mode and shown in the title; otherwise it stays
     * 0.
     */
    private long recommendCount;
    private CollectionCoeditorAdapter coEditorsAdapter;
    private ListViewLisOnBottom listView;
    private CancelableProgressDialog progressDialog;

    /**
     * Defaults to -1 when the extra is missing. It is passed to the adapter's setSelectedUser, and
     * in recommended mode it is the only id sent for recommendations.
     */
    private long creatorId;
    /**
     * Null in editing mode; whether it is empty decides whether a delete is local or goes to the
     * server.
     */
    private String idOrSlug;

    /**
     * Sets no mode flag, so initData takes the editing branch and shows this list. The cast
     * requires the passed List to be Serializable at runtime, or a ClassCastException is thrown.
     * The edited list comes back to the caller under EXTRA_CO_EDITOR when back is pressed.
     */
    public static void startForResult(Activity activity, List<UserRB> coEditors, int reqCode) {
        Intent intent = new Intent(activity, CollectionCoEditorsListActivity.class);
        intent.putExtra(EXTRA_CO_EDITOR, (Serializable) coEditors);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * 独立模式下启动
     * @param context   上下文
     * @param slug      专题 slug
     * @param creatorId 创建者 id
     */
    public static void startIndependent(Context context, String slug, long creatorId) {
        // Launched without a result; because EXTRA_FOR_SHOW_LIST is not set, initData reaches the
        // independent branch.
        Intent intent = new Intent(context, CollectionCoEditorsListActivity.class);
        intent.putExtra(EXTRA_ID_OR_SLUG, slug);
        intent.putExtra("INDEPEND_MODE", true);
        intent.putExtra(EXTRA_CREATOR_ID, creatorId);
        context.startActivity(intent);
    }

    /**
     * @param isShowList 是否通过管理列表跳转过来
     */
    public static void startShowList(Activity context, boolean isShowList, String idOrSlug, long creatorId) {
        // If isShowList is false and no other flag is set, initData falls to the editing branch,
        // which finds no list and shows nothing.
        Intent intent = new Intent(context, CollectionCoEditorsListActivity.class);
        intent.putExtra(EXTRA_FOR_SHOW_LIST, isShowList);
        intent.putExtra(EXTRA_ID_OR_SLUG, idOrSlug);
        intent.putExtra(EXTRA_CREATOR_ID, creatorId);
        context.startActivity(intent);
    }

    /**
     * @param isRecommendAuthor 是否通过专题推荐作者列表跳转过来
     */
    public static void startRecommended(Activity context, long creatorId, int count, boolean isRecommendAuthor) {
        // count appears in the title only when isRecommendAuthor is true; otherwise this opens in
        // editing mode with an empty list.
        Intent intent = new Intent(context, CollectionCoEditorsListActivity.class);
        intent.putExtra(EXTRA_FOR_RECOMMEND_AUTHOR, isRecommendAuthor);
        intent.putExtra(KEY_COUNT, count);
        intent.putExtra(EXTRA_CREATOR_ID, creatorId);
        context.startActivity(intent);
    }

    private CollectionCoEditorsListActivity.OnItemClickListener itemClickListener = new CollectionCoEditorsListActivity.OnItemClickListener();



    @Override
    protected void initView() {
        listView = (ListViewLisOnBottom) findViewById(R.id.coeditors_list);
        coEditorsAdapter = new CollectionCoeditorAdapter(this);
        // With no idOrSlug (editing mode) the row is only removed locally, and the result carries
        // the change. Otherwise removeCoEditor removes it only after the server succeeds.
        coEditorsAdapter.setDeleteListener(new CollectionCoeditorAdapter.OnCoeditorDeleteListener() {
            @Override
            public void onDelete(UserRB user) {
                if (TextUtils.isEmpty(idOrSlug)) {
                    coEditorsAdapter.removeUser(user);
                } else {
                    removeCoEditor(idOrSlug, user);
                }
            }
        });
        listView.setAdapter(coEditorsAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initData() {
        Intent intent = getIntent();
        // With no Intent every flag keeps its default, and the list stays empty.
        if (intent != null) {
            isShowList = intent.getBooleanExtra(EXTRA_FOR_SHOW_LIST, false);
            idOrSlug = intent.getStringExtra(EXTRA_ID_OR_SLUG);
            creatorId = intent.getLongExtra(EXTRA_CREATOR_ID, -1);
            independMode = intent.getBooleanExtra("INDEPEND_MODE", false);
            isRecommendAuthor = intent.getBooleanExtra(EXTRA_FOR_RECOMMEND_AUTHOR, false);
            if (isRecommendAuthor) {
                recommendCount = intent.getIntExtra(KEY_COUNT, 0);
            }


            // Follow mode is turned on only for recommended authors; the adapter also gets the
            // management flag and the creator id.
            coEditorsAdapter.setFollowMode(isRecommendAuthor == true);
            coEditorsAdapter.setSelectedUser(isShowList, creatorId);

            // The modes are checked in a fixed order: management, then independent, then
            // recommended, then editing. For example, management with an empty idOrSlug loads
            // nothing and sets up no paging.
            if (isShowList){
                if (!TextUtils.isEmpty(idOrSlug)) {
                    requestData(1);
                    // Page 1 is requested directly; later pages use the list view's current page
                    // when the bottom is reached.
                    listView.setupLoadMore(true, true, this, new ListViewLisOnBottom.OnBottomLoadListener() {
                        @Override
                        public void onLoadMore(AbsListView absListView) {
                            requestData(listView.getPage());
                        }
                    });
                }
            }else if(independMode){
                // Independent mode fetches only page 1 and sets up no load-more.
                requestData(1);
            }else if(isRecommendAuthor){
                loadRecommendedUsers(1);
                listView.setupLoadMore(true, true, this, new ListViewLisOnBottom.OnBottomLoadListener() {
                    @Override
                    public void onLoadMore(AbsListView absListView) {
                        loadRecommendedUsers(listView.getPage());
                    }
                });
            }else{
                // Unchecked cast of the caller's extra; a null or empty list leaves the adapter
                // empty.
                List<UserRB> coEditors = (List<UserRB>)intent.getSerializableExtra(EXTRA_CO_EDITOR);
                if (coEditors != null && coEditors.size() > 0) {
                    coEditorsAdapter.addUsers(coEditors);
                }
            }
        }
    }

    private void initTitleBar() {
        // These branches follow initData's modes, except that independent mode falls to the last
        // branch and so gets the add button, like editing mode.
        if (isShowList){
            setTitlebarTitle(getString(R.string.manager));
        }else if (isRecommendAuthor){
            // %s formats the long count, so a count of 7 gives "专题推荐作者(7)".
            String title = String.format("专题推荐作者(%s)", recommendCount);
            setTitlebarTitle(title);
            // Menu items are added only when the base class provides a title bar fragment.
            if(titlebarFragment!=null){
                titlebarFragment.addImageMenuItemFromRes(R.drawable.ic_recommended_author_help, R.id.menu_more).setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        SpecialRecommendDialog.Builder builder = new SpecialRecommendDialog.Builder(CollectionCoEditorsListActivity.this);
                        builder.setTitle(getString(R.string.recommend_author_guide));
                        builder.setContent(getString(R.string.recommend_author_guide_msg));
                        builder.build().show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

        }else {
            if(titlebarFragment!=null){
                TextView menuAdd = titlebarFragment.addTextMenuItemFromRes(R.string.tian_jia, R.id.menu_add);
                menuAdd.setTextColor(getResources().getColor(R.color.green_common));
                menuAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                menuAdd.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        AddEditorActivity.start(CollectionCoEditorsListActivity.this, REQ_CODE_ADD_COEDTIOR);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is cast without a null check; AddEditorActivity always attaches an Intent when it
        // returns RESULT_OK.
        if (requestCode == REQ_CODE_ADD_COEDTIOR && resultCode == RESULT_OK) {
            UserRB newCoEditor = (UserRB) data.getSerializableExtra(AddEditorActivity.KEY_CO_EDITOR);
            if (newCoEditor != null) {
                boolean addedAlready = false;
                // Duplicates are found by a linear scan on id. For example, with ids 5 and 9
                // listed, picking 9 shows unable_to_add and changes nothing.
                List<UserRB> coEditors = coEditorsAdapter.getUsers();
                if(coEditors != null && coEditors.size() > 0) {
                    long newEditorId = newCoEditor.id;
                    for(UserRB coEditor: coEditors) {
                        if(coEditor.id == newEditorId) {
                            addedAlready = true;
                            break;
                        }
                    }
                }

                if (addedAlready) {
                    SafeToast.showShort(this, getString(R.string.unable_to_add));
                } else {
                    // The user is added locally first; in independent mode it is also sent to the
                    // server, and addCoEditor removes it again if the request fails.
                    coEditorsAdapter.addUser(newCoEditor);
                    if (independMode) {
                        addCoEditor(idOrSlug, newCoEditor);
                    }
                }
            }
        }
    }

    private class OnItemClickListener implements AdapterView.OnItemClickListener {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A rapid repeat tap is still tracked but opens nothing.
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
                return;
            }
            UserRB userRB = coEditorsAdapter.getItem(position);
            long authorId = userRB.id;
            UserCenterActivity.start(CollectionCoEditorsListActivity.this, String.valueOf(authorId));
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        }
    }

    private void hideProgress() {
        // progressDialog exists only after showProgress, and every caller of this method runs
        // after showProgress.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Set from the "INDEPEND_MODE" extra in initData.
     */
    private boolean independMode = false;
    /**
     * Sets the result without finishing; onBackPressed calls this before super finishes, so the
     * result is in place when the screen closes.
     */
    private void returnCoEditors(List<UserRB> coEditors) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CO_EDITOR, (Serializable)coEditors);
        setResult(RESULT_OK, intent);
    }
    private void requestData(final int page) {
        // Only page 1 shows the blocking dialog; later pages rely on the list's own load-more
        // state.
        if (page == 1) {
            showProgress();
        }
        ApiManager.getInstance().getArticleLikers(idOrSlug, page, 10, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> users) {
                // For a later page, rows are appended and the list view gets the batch size to
                // judge whether this was the last page. For page 1, paging is reset and the rows
                // are replaced.
                if (page > 1) {
                    coEditorsAdapter.addUsers(users);
                    listView.updateUpToLastPage(users.size());
                    listView.setFinishLoad(true);
                } else {
                    listView.resetLoadMore();
                    coEditorsAdapter.replaceUsers(users);
                }
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed load passes false to setFinishLoad, where a later page's success passes
                // true.
                listView.setFinishLoad(false);
            }
        });
    }

    private void showProgress() {
        // Created lazily and reused by every request.
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this, false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void addCoEditor(String idOrSlug, final UserRB user) {
        showProgress();
        ApiManager.getInstance().setCollectionOwner(idOrSlug, String.valueOf(user.id), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // The dialog is touched only while the activity is not finishing; the success
                // toast is shown in every case.
                if (!isFinishing()) {
                    hideProgress();
                }
                SafeToast.showShort(CollectionCoEditorsListActivity.this, getString(R.string.add_to_collection_success));
            }

            @Override
            public void onFailure(int code, String message) {
                // Undoes the local add made in onActivityResult, so the list matches the server.
                if (!isFinishing()) {
                    hideProgress();
                    coEditorsAdapter.removeUser(user);
                }
                super.onFailure(code, message);
                SafeToast.showShort(CollectionCoEditorsListActivity.this, getString(R.string.add_to_collection_fail));
            }
        });
    }

    private void removeCoEditor(String idOrSlug, final UserRB user) {
        showProgress();
        ApiManager.getInstance().updateCollection(idOrSlug, String.valueOf(user.id), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                // The row is removed only after the server confirms the delete, the reverse of the
                // local-first order used when adding.
                if (!isFinishing()) {
                    hideProgress();
                    coEditorsAdapter.removeUser(user);
                }
                SafeToast.showShort(CollectionCoEditorsListActivity.this, getString(R.string.delete_collection_success));
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isFinishing()) {
                    hideProgress();
                }

                super.onFailure(code, message);
                SafeToast.showShort(CollectionCoEditorsListActivity.this, getString(R.string.delete_collection_fail));
            }
        });
    }


    private void loadRecommendedUsers(final int page) {
        if (page == 1) {
            showProgress();
        }
        // The creator id is the only entry in the id list for the recommendation request.
        List<String> collectionIds = new ArrayList<>(1);
        collectionIds.add(String.valueOf(creatorId));
        GetCollectionRecommendedUsersRequestModel requestModel = new GetCollectionRecommendedUsersRequestModel();
        requestModel.count = 10;
        requestModel.page = page;
        requestModel.only_unfollowed = false;

        ApiManager.getInstance().getRecommendedUsers(requestModel, collectionIds, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onSuccess(List<UserRB> recommendedUsers) {
                // Same paging rules as requestData: append and update the last-page state for page
                // 2 and up, or reset and replace for page 1.
                if (page > 1) {
                    listView.updateUpToLastPage(recommendedUsers.size());
                    listView.setFinishLoad(true);
                    coEditorsAdapter.addUsers(recommendedUsers);
                } else {
                    listView.resetLoadMore();
                    coEditorsAdapter.replaceUsers(recommendedUsers);
                }
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                listView.setFinishLoad(false);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The current list is returned as the result in every mode, including modes started
        // without expecting a result.
        returnCoEditors(coEditorsAdapter.getUsers());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout with title bar must exist before initView looks up the list and before
        // initTitleBar adds menu items.
        setContentViewWithTitlebar(R.layout.layout_collection_coeditors_list);
        initView();
        initData();
        initTitleBar();
    }
}
