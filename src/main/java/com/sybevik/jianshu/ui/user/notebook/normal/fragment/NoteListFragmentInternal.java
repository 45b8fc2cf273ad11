/*
 * Shows one notebook's notes as a paged list and lets the owner manage each note. Arguments
 * written by newInstance are read back in onAttach, and initView builds the list and its adapter.
 * The lazy-load base then calls onStartLoadData, which fetches page 1, and the adapter's flip-over
 * callback asks loadNotes for each later page. A long press on one's own note builds a context
 * menu whose items carry the row position, and menuListener turns the chosen item into a delete, a
 * privacy change, a publish or a navigation call. Each network callback checks isActive before
 * touching views or the adapter.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UpdatedNote;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.notebook.notebooklist.adapter.NoteListAdapterInternal;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class NoteListFragmentInternal extends LazyLoadFragment {

    private long notebookId;
    private NoteListAdapterInternal adapter;
    /**
     * True when the list belongs to the viewer; only then does a long press open the edit menu.
     */
    private boolean isMine;
    /**
     * Forwarded when a shared note's detail page is opened. When it equals "关注", the adapter's
     * first constructor flag is false.
     */
    private String from;
    private JSSwipeRefreshLayout refreshLayout;
    /**
     * Sort mode code that sortKeyFor turns into a server sort key. onAttach overwrites it, and a
     * missing argument reads as 0, which sorts by "seq".
     */
    private int orderBy = 1;

    /**
     * Fetches one page of 15 notes in the current sort order. Page 1 replaces the list, or shows
     * the empty view when the result is null or empty, and it shows and hides the full progress
     * view. Any later page is appended. A failure on page 1 shows the failed view, from which
     * onRetryClicked reloads page 1, while a failure on a later page only marks the adapter footer
     * as failed.
     */
    private void loadNotes(final int page) {
        if (page == 1) {
            showProgress();
        }

        String sort_key = sortKeyFor(orderBy);

        ApiManager.getInstance().getNotesWithFlag(String.valueOf(notebookId), page, 15, sort_key, isMine, new DefaultHttpCallback<List<Note>>() {
            @Override
            public void onSuccess(List<Note> notes) {
                // Results that arrive after the fragment stops being active are dropped, so no
                // view is touched.
                if (!isActive()) return;
                if (page == 1) {
                    hideProgress();
                    // Pull-to-refresh is switched off once the first page has loaded.
                    getRefreshLayout().setEnabled(false);
                    if (notes != null && notes.size() != 0) {
                        adapter.setItems(notes);
                    } else {
                        showEmptyView();
                    }
                } else {
                    adapter.addItems(notes);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                if (!isActive()) return;
                hideProgress();
                if (page == 1) {
                    showFailedView();
                } else {
                    adapter.showFooterViewAsLoadingFailed();
                }

            }
        });
    }

    /**
     * Maps the sort mode to the server key. 2 gives "shared_at", 4 gives "comment_updated_at", and
     * 1 or any other value falls through to "seq"; for example, orderBy 3 yields "seq" through the
     * default branch.
     */
    private String sortKeyFor(int orderBy) {
        String sort_key = "seq";
        switch (orderBy) {
            case 1:
            default:
                sort_key = "seq";
                break;
            case 2: //latest shared date
                sort_key = "shared_at";
                break;
            case 4: // latest commented date
                sort_key = "comment_updated_at";
                break;
        }
        return sort_key;
    }

    /**
     * Long presses are ignored on someone else's notebook, so only the owner is offered the edit
     * menu.
     */
    private NoteListAdapterInternal.ItemLongClickListener moreListener = new NoteListAdapterInternal.ItemLongClickListener() {
        @Override
        public void onItemLongClick(int position) {
            if (isMine) {
                showItemMenu(position);
            }
        }
    };

    /**
     * Routes a tapped note by its shared state. A shared note opens its detail page with from
     * passed along, and an unshared one opens the preview with -1 as the second argument.
     * Returning true reports the click as handled.
     */
    private NoteListAdapterInternal.NoteActionListener itemListener = new NoteListAdapterInternal.NoteActionListener() {
        @Override
        public boolean onSharedClick(long noteId, boolean isShared) {
            if (isShared) {
                BusinessBus.post(getActivity(), "article/callArticleDetailActivityForResult",
                        String.valueOf(noteId), from);
            } else {
                BusinessBus.post(getActivity(), "mainApps/article_preview",
                        noteId, -1);
            }
            return true;
        }

        @Override
        public void onAuthorClick(long authorId) {
            UserCenterActivity.start(getActivity(), String.valueOf(authorId));
        }
    };

    /**
     * Builds the owner's context menu for one row. Edit and delete are always present. A shared
     * note adds contribution management and set-private, and an unshared one adds set-public, so
     * the dialog has four or three items. Every item stores the row position in data so that
     * menuListener can look the note up again.
     */
    private void showItemMenu(int postion) {
        Activity activity = this.getActivity();

        ArrayList<ContextMenuDialog.MenuItem2> menuItems = new ArrayList<>();

        DividerContextMenuDialog dialog = new DividerContextMenuDialog(activity, menuListener);

        ContextMenuDialog.MenuItem2 menuItem = new ContextMenuDialog.MenuItem2();
        menuItem.code = R.id.menu_edit;
        menuItem.title = activity.getString(R.string.edit);
        menuItem.data = postion;
        menuItems.add(menuItem);

        menuItem = new ContextMenuDialog.MenuItem2();
        menuItem.code = R.id.delete;
        menuItem.title = activity.getString(R.string.delete);
        menuItem.data = postion;
        menuItems.add(menuItem);

        // The note's current shared flag decides which visibility action is offered.
        Note note = adapter.getItem(postion);

        if (note.shared) {
            menuItem = new ContextMenuDialog.MenuItem2();
            menuItem.code = R.id.menu_submission;
            menuItem.title = activity.getString(R.string.contribution_manage);
            menuItem.data = postion;
            menuItems.add(menuItem);

            menuItem = new ContextMenuDialog.MenuItem2();
            menuItem.code = R.id.menu_private;
            menuItem.title = activity.getString(R.string.set_private);
            menuItem.data = postion;
            menuItems.add(menuItem);
        } else {
            menuItem = new ContextMenuDialog.MenuItem2();
            menuItem.code = R.id.publish;
            menuItem.title = activity.getString(R.string.set_public);
            menuItem.data = postion;
            menuItems.add(menuItem);
        }


        dialog.addItems(menuItems);
        dialog.show();
    }


    /**
     * Reads the row position back from the item's data, looks the note up in the adapter and
     * dispatches on the item's code. The dialog is dismissed whichever item was chosen.
     */
    private ContextMenuDialog.MenuClickListener menuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 menuItem, Dialog dialog) {
            int position = (Integer) menuItem.data;
            Note note = adapter.getItem(position);

            FragmentActivity activity = NoteListFragmentInternal.this.getActivity();
            int code = menuItem.code;
            if (code == R.id.delete) {
                confirmDelete(position, note.id);
            } else if (code == R.id.menu_edit) {

                // Devices that fail the KitKat check use the other editor route, which takes the
                // note id and false.
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    BusinessBus.post(activity, "editor/launch_for_public_private_article",
                            3, note.id);
                } else {
                    BusinessBus.post(getActivity(), "editor/launch_for_result_below_v19", note.id, false);
                }

            } else if (code == R.id.menu_private) {
                makePrivate(position, note.id);
            } else if (code == R.id.publish) {
                publishNote(position, note.id);
            } else if (code == R.id.menu_submission) {
                BusinessBus.post(activity, "mainApps/callSubmissionManageActivity", note.id, note.isPaid());
            }
            dialog.dismiss();

        }
    };

    /**
     * Deletion only happens after the positive button of the confirmation dialog. The negative
     * callback does nothing, so cancelling leaves the list unchanged.
     */
    private void confirmDelete(final int position, final long articleId) {
        Activity activity = this.getActivity();
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.shan_chu_wen_zhang),
                activity.getString(R.string.shan_chu_wen_zhang_alert_msg),
                activity.getString(R.string.shan_chu),
                activity.getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        deleteNote(position, articleId);
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {

                    }
                });
    }

    /**
     * The large progress is dismissed in onCompleted, not in onSuccess. The row holding the note
     * at the captured position is removed only on success.
     */
    private void deleteNote(final int position, final long noteId) {
        // The note is captured now and found again with indexOf on success. The removed row
        // therefore follows the note, not the original position, if the list changed in between.
        final Note note = adapter.getItem(position);
        showLargeProgress();
        ApiManager.getResponseBean(String.valueOf(noteId), new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                if (!isActive()) return;
                dismissLargeProgress();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (!isActive()) return;
                adapter.removeItem(adapter.getAllItems().indexOf(note));
                SafeToast.showShort(getContext(), getContext().getString(R.string.delete_success));
            }
        });

    }

    /**
     * Applies the returned shared flag and content update time to the row at the given position,
     * then shows a success toast. The large progress shown first is dismissed in onCompleted.
     */
    private void makePrivate(final int position, long noteId) {
        showLargeProgress();
        ApiManager.getInstance().getUpdatedNote(String.valueOf(noteId), new DefaultHttpCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote note) {
                if (!isActive()) return;
                adapter.setSharedStateAndNotify(position, note.shared, note.content_updated_at);

                SafeToast.showShort(getContext(), getContext().getString(R.string.set_success));
            }

            @Override
            public void onCompleted() {
                if (!isActive()) return;
                dismissLargeProgress();
            }

        });
    }

    /**
     * Follows the same flow as makePrivate but calls getLatestNote. It stores first_shared_at
     * together with the returned shared flag through setSharedState.
     */
    private void publishNote(final int position, long noteId) {
        showLargeProgress();
        ApiManager.getInstance().getLatestNote(String.valueOf(noteId), new DefaultHttpCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote note) {
                if (!isActive()) return;
                adapter.setSharedState(position, note.shared, note.first_shared_at);
                SafeToast.showShort(getContext(), getContext().getString(R.string.send_note_success));
            }

            @Override
            public void onCompleted() {
                if (!isActive()) return;
                dismissLargeProgress();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }
        });
    }

    /**
     * Hands the base class the refresh layout's id.
     */
    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_view;
    }

    /**
     * Wires the refresh layout into the base class, sets up a vertical list and creates the
     * adapter. The adapter's first flag is true only for someone else's notebook reached from
     * anywhere other than "关注". Its flip-over callback feeds the next page number into loadNotes.
     * The long-press and action listeners are attached before the adapter is set on the list.
     */
    @Override
    protected void initView(View containView) {
        refreshLayout = getViewById(R.id.refresh_view);
        setRefreshLayout(refreshLayout);

        RecyclerView recyclerView = getViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NoteListAdapterInternal(!"关注".equals(from) && !isMine, getActivity());
        adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int nextPage) {
                loadNotes(nextPage);
            }
        });

        adapter.setListeners(moreListener, itemListener);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Needs the arguments bundle written by newInstance, and the keys must match the ones used
        // there.
        notebookId = getArguments().getLong("notebookId");
        isMine = getArguments().getBoolean("isMine");
        from = getArguments().getString("from");
        orderBy = getArguments().getInt("orderBy");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createViewWithCache(inflater, container, R.layout.fragment_note_list_inernal);
    }

    @Override
    protected void onRetryClicked() {
        loadNotes(1);
    }

    @Override
    protected void onStartLoadData() {
        loadNotes(1);
    }

    /**
     * Repaints the refresh layout background from the common_bg_white_black theme attribute and
     * rebinds every row for the new theme. The null checks cover a theme switch that arrives
     * before initView has run.
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue themeValue) {
        super.onSwitchTheme(theme, themeValue);

        Resources.Theme themeRes = getActivity().getTheme();
        if (refreshLayout != null) {
            themeRes.resolveAttribute(R.attr.common_bg_white_black, themeValue, true);
            refreshLayout.setBackgroundColor(getResources().getColor(themeValue.resourceId));
        }

        NoteListAdapterInternal adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores all four values under the keys that onAttach reads back.
     */
    public static NoteListFragmentInternal newInstance(long notebookId, int orderBy, boolean isMine, String from) {
        NoteListFragmentInternal fragment = new NoteListFragmentInternal();
        Bundle bundle = new Bundle();
        bundle.putLong("notebookId", notebookId);
        bundle.putBoolean("isMine", isMine);
        bundle.putString("from", from);
        bundle.putInt("orderBy", orderBy);
        fragment.setArguments(bundle);
        return fragment;
    }

}
