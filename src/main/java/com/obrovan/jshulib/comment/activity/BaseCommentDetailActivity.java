/*
 * Shows one comment and its replies in a swipe-refreshable list. onCreate reads the intent extras,
 * builds the adapter and views, then calls requestParentComment, which clears the list, loads the
 * parent comment and, once that call completes, loads the first page of replies. Later pages load
 * when the adapter reports a flip-over, but only after the first reply request has completed. A
 * header item carrying the reply count is inserted once per load, before the first reply. Posting
 * a reply returns through onActivityResult into postComment, and deletions adjust the counts and
 * close the screen when the list empties.
 */
package com.obrovan.jshulib.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.adapters.comment.CommentDetailAdapter;
import com.obrovan.jshulib.comment.iinterface.ICommentInterface;
import com.obrovan.jshulib.manager.ReaderCacheManager;
import com.obrovan.jshulib.widget.comment.CommentItemLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 评论详情
 *
 * <p>
 * 主要用户对副评论的显示
 */
public abstract class BaseCommentDetailActivity extends BaseJianShuActivity
        implements View.OnClickListener, CommentItemLayout.OnCommentListener, ICommentInterface {

    public static final String HOST = "comments";

    protected CommentDetailAdapter adapter;
    protected boolean isCannotComment;

    /**
     * True once the reply header has been inserted. requestParentComment resets it so that a
     * refresh adds the header again.
     */
    protected boolean isCommentHeaderAdded;
    /**
     * Keeps flip-over paging off until the first reply request completes. It is set back to true
     * on every refresh.
     */
    private boolean isFirstRequest = true;
    /**
     * Read from the KEY_ID extra, or -1 if that extra is absent. It also keys the saved draft and
     * is the reply target used from the edit box.
     */
    protected long mCommentId;
    private Context mContext;
    private EditText editContent;
    private boolean showVisitSource;
    protected boolean isSerial;
    private JSSwipeRefreshLayout swipeRefreshLayout;
    protected String readNoteFrom;
    private RecyclerView mRecycleview;
    /**
     * Assigned when the parent load succeeds. The reply and delete paths dereference it, so they
     * need that load to have succeeded.
     */
    private ArticleComment mParentComment;

    /**
     * 新增一个子评论
     *
     * @param childComment
     */
    private void addChildComment(ArticleComment childComment) {
        // The parent count goes up before the adapter check, so the count stays right even when
        // there is no adapter.
        childComment.itemType = 1003;
        mParentComment.child_comments_count++;

        if (adapter == null) return;
        ArrayList<ArticleComment> items = new ArrayList<>();
        // When a divider item exists, its count goes up and only the reply is appended. Otherwise
        // a header is prepended, copying the already-incremented parent count, so a parent count
        // of 0 shows 1.
        if (adapter.getMDividerData() != null) {
            adapter.getMDividerData().child_comments_count++;
            items.add(childComment);
        } else {
            items = addCommentHeader(items);
            items.add(childComment);
        }
        adapter.addItems(items);
    }

    private void addChildComments(List<ArticleComment> datas) {
        // An empty page still reaches the adapter, with the argument 2, and adds no header, so a
        // parent with no replies shows no header.
        if (datas.isEmpty()) {
            if (adapter != null) {
                adapter.addItems(datas, 2);
            }
            return;
        }

        ArrayList<ArticleComment> items = new ArrayList<>();
        // Thanks to isCommentHeaderAdded, only the first non-empty page gets the header; later
        // pages are appended without one.
        items = addCommentHeader(items);

        for (int i =0 ; i < datas.size(); i++) {
            datas.get(i).itemType = 1003;
        }

        items.addAll(datas);
        if (adapter != null) {
            adapter.addItems(items);
        }
    }

    /**
     * 子评论列表头
     *
     * @param items
     */
    private ArrayList<ArticleComment> addCommentHeader(ArrayList<ArticleComment> items) {
        // The header's count is a snapshot of the parent count at insertion time: if the parent
        // has 5 replies, the header shows 5.
        if (!isCommentHeaderAdded) {
            ArticleComment comment = new ArticleComment();
            comment.adapterItemType = 1002;
            comment.child_comments_count = mParentComment.child_comments_count;
            items.add(comment);
            isCommentHeaderAdded = true;
        }
        return items;
    }

    /**
     * 主人评论
     *
     * @param parentComment
     */
    private void addParentComment(ArticleComment parentComment) {
        // The parent item sets itemType to 1002, while the header sets adapterItemType to 1002.
        if( parentComment == null) return;

        if (adapter != null) {
            parentComment.itemType = 1002;
            adapter.addItem(parentComment);
        }
    }

    private void initAdapter() {
        adapter = new CommentDetailAdapter(this);
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {

            @Override
            public void onFlipOver(int currentPosition) {
                // Flip-overs are ignored while the first reply request is outstanding, so paging
                // never starts before that page is requested and handled.
                if (!isFirstRequest) {
                    requestChildCommentsList();
                }
            }
        });
        adapter.setMAdapterFromPage(fromPage());
        adapter.setMItemComemntListener(this);
    }

    private void initTitleBar() {
        titlebarFragment.setTitle("评论详情");
    }

    private void requestChildCommentsList() {
        ApiManager.getInstance().subscribeComments(getChildrenCommentsObservable(), new DefaultHttpCallback<List<ArticleComment>>() {
            @Override
            public void onCompleted() {
                // Clearing this here, in onCompleted, is what enables paging for later flip-overs.
                isFirstRequest = false;
            }

            @Override
            public void onFailure(int reqId, String message) {
                super.onFailure(reqId, message);
            }


            @Override
            public void onSuccess(List<ArticleComment> commentList) {

                // handleChildrenData sees the raw page before addChildComments marks each item
                // 1003 and adds it.
                handleChildrenData(commentList);
                addChildComments(commentList);
            }
        });
    }

    private void requestParentComment() {
        if (adapter != null) {
            // The list and both flags are reset, so a refresh rebuilds the parent, the header and
            // the first page.
            adapter.removeAll();
        }
        isFirstRequest = true;
        isCommentHeaderAdded = false;
        ApiManager.getInstance().loadComment(getCommentObservable(), new DefaultHttpCallback<ArticleComment>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Replies are requested only from the parent's onCompleted, after onSuccess has
                // set mParentComment, which addCommentHeader reads.
                swipeRefreshLayout.setRefreshing(false);
                requestChildCommentsList();
            }

            @Override
            public void onSuccess(ArticleComment result) {
                handleConversationData(result);
                // mParentComment is stored before the item is added, because later reply and
                // delete counts use it.
                mParentComment = result;
                addParentComment(result);
            }
        });
    }


    protected void getDataFromIntent() {
        Intent intent = getIntent();
        // Each missing extra falls back to its default: -1, false, or null for the string.
        mCommentId = intent.getLongExtra("KEY_ID", -1);
        showVisitSource = intent.getBooleanExtra("showVisitSource", false);
        isCannotComment = intent.getBooleanExtra("is_cannot_comment", false);
        isSerial = intent.getBooleanExtra("is_serial", false);
        readNoteFrom = intent.getStringExtra("READ_NOTE_FROM");

        LogUtil.logFor(this, "comment_id = " + mCommentId);
    }

    /**
     * Only positive ids are collected, so items without a positive id are left out. The adapter
     * must already exist.
     */
    public List<Long> getSeenIds() {
        List<ArticleComment> items = adapter.getAllItems();
        List<Long> seenIds = new ArrayList<>();
        for (ArticleComment item : items) {
            if (item.id > 0) {
                seenIds.add(item.id);
            }
        }
        return seenIds;
    }

    @Override
    protected void initView() {
        super.initView();
        swipeRefreshLayout = findViewById(R.id.swipelayout_comments);
        mRecycleview = findViewById(R.id.listview_comments);
        mRecycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // initAdapter runs before initView in onCreate, so the adapter set here is never null.
        mRecycleview.setAdapter(adapter);
        editContent = findViewById(R.id.edit_comment);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestParentComment();
            }
        });

        editContent.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 257 carries the reply target id, its text and a token list, all passed on
        // to postComment.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK && data != null) {
            long targetId = data.getLongExtra("KEY_ID", -1);
            String content = data.getStringExtra("KEY_DATA");
            ArrayList<String> tokens = data.getStringArrayListExtra("token_list");
            postComment(targetId, content, tokens);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (R.id.edit_comment == v.getId()) {
            // A user who is not logged in is sent to the login route on the bus. Otherwise the
            // saved draft for mCommentId opens in the comment dialog.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(this, "login/start_login");
            } else {
                String draft = AppPreferences.getCommentContent(this, String.valueOf(mCommentId));
                promptPostComment(draft, mCommentId);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_comment_detail);
        mContext = this;
        // The call order matters: the extras set mCommentId, the adapter exists before initView
        // attaches it, and the request comes last.
        getDataFromIntent();
        initTitleBar();
        initAdapter();
        initView();
        requestParentComment();
    }

    @Override
    protected void onDestroy() {
        ReaderCacheManager.getInstance().release();
        super.onDestroy();
    }

    public void postComment(long targetId, String content, ArrayList<String> tokens) {
        showLargeProgress();
        ApiManager.getInstance().subscribeComment(getReplayCommentObservable(targetId, content, tokens), new DefaultHttpCallback<ArticleComment>() {
            @Override
            public void onCompleted() {
                dismissLargeProgress();
            }

            @Override
            public void onSuccess(ArticleComment newComment) {
                if (newComment == null) return;
                // Item 0 is taken as the reply target; after a load, that is the parent comment.
                ArticleComment target = adapter.getItem(0);
                replaySuccess(target, newComment);
            }
        });
    }

    @Override
    public void promptDeleteComment(@Nullable ArticleComment comment) {
        deleteComment(comment);
    }

    @Override
    public void promptLikeOrUnlikeComment(@Nullable ArticleComment comment, boolean isStart, @NotNull Function1<? super Boolean, Unit> requestResult) {
        likeOrDisLikeComment(comment, isStart, requestResult);
    }

    @Override
    public void promptToCommentDetail(@Nullable ArticleComment comment) {
    }

    @Override
    public void promptPostComment(@NotNull String selectText, long targetId) {
        toCommentDialog(selectText, targetId);
    }

    @Override
    public void promptReportComment(@Nullable ArticleComment comment) {
        reportComment(comment);
    }

    @Override
    public void promptSilenceUser(@Nullable ArticleComment comment) {
        toSilenceUser(comment);
    }

    public void replaySuccess(ArticleComment targetComment, ArticleComment newComment) {

        // The item returned by notifyAdd, not newComment itself, is what gets appended and
        // counted.
        newComment.modelType = 1003;
        ArticleComment item = notifyAdd(targetComment, newComment);
        addChildComment(item);

        SafeToast.showResId(mContext, R.string.comment_success);
        // The draft is cleared under the target's id, which matches the key onClick reads when the
        // target is the opened comment.
        AppPreferences.saveCommentContent(AppContext.getContext(), String.valueOf(targetComment.id), null);//清除草稿缓存
    }

    protected void updateCommentLikeStatus(boolean isLiked) {
        // Item 0 is treated as the parent. Its like flag flips and its count moves by exactly one.
        ArticleComment comment = adapter.getItem(0);
        comment.is_liked = isLiked;
        if (isLiked) {
            comment.likes_count++;
        } else {
            comment.likes_count--;
        }
        adapter.notifyDataSetChanged();
    }

    protected void updateDeletedCommentList(ArticleComment comment) {
        SafeToast.showResId(this, R.string.delete_success);
        if (adapter == null) return;

        if (comment.hasChildComments() && mCommentId == comment.id) {
            // 如果删除的评论是一级评论，则删除二级评论（包括分隔条）
            adapter.getAllItems().clear();
        } else {
            // Removing a reply lowers the parent count. If that count reaches 0 (say from 1), the
            // divider item is removed; otherwise its count is lowered too.
            mParentComment.child_comments_count--;
            if (adapter.getMDividerData() != null) {
                if (mParentComment.child_comments_count == 0) {
                    adapter.getAllItems().remove(adapter.getMDividerData());
                } else {
                    adapter.getMDividerData().child_comments_count--;
                }
            }
            adapter.getAllItems().remove(comment);
        }
        adapter.notifyDataSetChanged();
        // An empty list closes the screen, as happens after the opened comment and its replies are
        // cleared.
        if (adapter.getItemCount() <= 0) {
            onBackPressed();
        }
    }
}
