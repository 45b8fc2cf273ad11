/*
 * Lists the user's bookmarked notes in a paged list with pull-to-refresh, converting Bookmark
 * responses into Note rows. onViewCreated wires the views and loads the first page. A refresh
 * repeats that load and replaces the adapter, while reaching the bottom appends the next page to
 * the current one. Tapping an accessible note opens it, and tapping an inaccessible one offers to
 * delete the record. A long press offers to cancel the bookmark. In both cases the matching row is
 * removed once the server call succeeds.
 */
package com.sybevik.jianshu.ui.user.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog2;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.BookMarkArticleRB;
import com.sybevik.jianshu.core.http.models.Bookmark;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.ui.articleV2.helper.NoteNavigator;
import com.sybevik.jianshu.ui.user.userinfo.adapter.NoteListAdapter;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Theme;

public class MyBookmarkFragment extends BaseJianShuFragment implements View.OnClickListener {

  /**
   * Set in onAttach and used as the Context for dialogs, adapters and navigation.
   */
  private Activity hostActivity;
  private View rootView;
  private NoteListAdapter adapter;
  private ListViewLisOnBottom listView;
  private SwipeRefreshLayout refreshLayout;

  private ConfirmDialog2 deleteDialog;
  private ContextMenu2.MenuItemListener menuClickListener = new ContextMenu2.MenuItemListener() {
    @Override
    public void onMenuItemClick(ContextMenu2.MenuItem2 menuItem, Dialog dialog) {
      // The tag holds the list position stored by the long-press handler.
      int position = (int) menuItem.tag;
      final Note note = (Note) adapter.getItem(position);

      switch (menuItem.id) {
        case R.id.menu_un_favorite:
          CommentApi.getInstance().bookmarkNote(String.valueOf(note.id), false, new SimpleCallback<BookMarkArticleRB>() {
            @Override
            public void onSuccess(BookMarkArticleRB model) {
              // The list can change while the request is in flight, so the note itself is removed
              // rather than whatever row the captured position now points at.
              if (adapter.getDataList().remove(note)) {
                adapter.notifyDataSetChanged();
              }
            }
          });
          break;
      }
      // The menu closes right away, without waiting for the request.
      dialog.dismiss();
    }
  };

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent,
                            View v, int position, long id) {
      // Notes that cannot be opened offer deletion instead.
      Note body = adapter.getNotes().get(position);

      if (body.is_accessible) {
        View title = v.findViewById(com.sybevik.jianshu.R.id.title);
        if (title != null) {
          title.setSelected(true);
        }
        // The id is passed as a string with the same source label that newInstance stores.
        NoteNavigator.openNote(hostActivity, "" + body.id, "我的收藏");
      } else {
        showDeleteDialog(body.id);
      }
    }
  };

  private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      Logger.debug(this, "--onRefresh--");
      // A refresh reloads from page 1 and replaces the adapter.
      loadBookmarks(true);
    }
  };


  ListViewLisOnBottom.OnScrollToBottomListener scrollToBottomListener = new ListViewLisOnBottom.OnScrollToBottomListener() {
    @Override
    public void toBottom(AbsListView absListView) {
      loadMore();
    }
  };

  public static MyBookmarkFragment newInstance() {
    MyBookmarkFragment fragment = new MyBookmarkFragment();
    Bundle args = new Bundle();
    args.putString("KEY_NAME", "我的收藏");
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.hostActivity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_common_article, container, false);
    return rootView;
  }

  private void initViews() {
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.reconmend_swipelayout);
    refreshLayout.setOnRefreshListener(refreshListener);
    listView = (ListViewLisOnBottom) rootView.findViewById(R.id.reconmend_listview);
    listView.setOnItemClickListener(itemClickListener);
    listView.setItemsCanFocus(true);
    listView.setListenerOnBottom(true, true, hostActivity, scrollToBottomListener);

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(hostActivity, menuClickListener);
        ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();
        ContextMenu2.MenuItem2 menuItem = new ContextMenu2.MenuItem2();
        menuItem.id = R.id.menu_un_favorite;
        menuItem.title = getString(R.string.action_cancel_collect);
        // The row position travels in the tag to menuClickListener, which reads the note back from
        // the adapter.
        menuItem.tag = position;
        dataList.add(menuItem);
        dialog.addItems(dataList);
        dialog.show();
        // Returning true consumes the long press, so the item click listener does not also run for
        // it.
        return true;
      }
    });
  }

  private void showDeleteDialog(long noteId) {
    // The row removed is the one holding noteId when the toggle result arrives, so a repeated
    // result removes nothing.
    deleteDialog = new ConfirmDialog2(hostActivity, 2);
    deleteDialog.setMessage("文章已不存在，是否删除这条记录？").setConfirmText(R.string.shan_chu).setOnConfirmListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        deleteDialog.dismiss();

        BookmarkToggleHelper.toggle(hostActivity, true, noteId, new BookmarkToggleHelper.BookmarkToggleCallback() {
          @Override
          public void onResult(boolean is_bookmarked, boolean success) {
            if (success) {
              // Iteration stops right after the removal, because continuing a for-each loop over a
              // list just modified can throw ConcurrentModificationException.
              for (Note note : adapter.getNotes()) {
                if (note.id == noteId) {
                  adapter.getNotes().remove(note);
                  adapter.notifyDataSetChanged();
                  break;
                }
              }
            }
          }
        });
      }
    });
    deleteDialog.show();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initViews reads rootView, so it must run after onCreateView has inflated it and before the
    // first load touches listView.
    initViews();
    loadBookmarks(false);
    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
      refreshLayout.setRefreshing(true);
    }
  }

  private void loadBookmarks(final boolean isRefresh) {
    // Resets the list's paging state, then asks for page 1 with 15 items.
    listView.reset();
    CommonRequestModel requestModel = new CommonRequestModel();
    requestModel.page = 1;
    requestModel.count = 15;
    CommentApi.getInstance().getBookmarks(requestModel, new SimpleCallback<List<Bookmark>>() {
      @Override
      public void onSuccess(List<Bookmark> model) {
        if (model != null) {
          listView.setUpTolastPage(model.size());
          // An empty first page shows the empty view and leaves the current adapter as it is; a
          // null response changes nothing.
          if (model.size() < 1) {
            showEmpty();
          } else {
            hideEmpty();
            // A new adapter replaces the old one, so a refresh drops any pages appended by
            // loadMore.
            adapter = new NoteListAdapter(hostActivity, toNotes(model));
            listView.setAdapter(adapter);
          }
        }
      }

      @Override
      public void onCompleted() {
        // The spinner is cleared in onCompleted rather than onSuccess, so it stops even when no
        // rows were loaded.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
          refreshLayout.setRefreshing(false);
        }
      }
    });
  }

  private void loadMore() {
    CommonRequestModel requestModel = new CommonRequestModel();
    // The page number comes from the list, which tracks how far paging has gone.
    requestModel.page = listView.getPage();
    requestModel.count = 15;
    CommentApi.getInstance().getBookmarks(requestModel, new SimpleCallback<List<Bookmark>>() {
      @Override
      public void onSuccess(List<Bookmark> model) {
        // Only a non-empty page is appended to the existing adapter's notes; an empty or null page
        // reports 0 to the list.
        if (model != null && model.size() >= 1) {
          listView.setUpTolastPage(model.size());
          adapter.getNotes().addAll(toNotes(model));
          adapter.notifyDataSetChanged();
          listView.setFinishLoad(true);
        } else {
          listView.setUpTolastPage(0);
        }
      }

      @Override
      public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        // On failure the list gets setFinishLoad(false), whereas a successful page gives true.
        listView.setFinishLoad(false);
      }
    });
  }

  /**
   * Null bookmarks and bookmarks without a note are skipped, so the result can be shorter: 15
   * bookmarks with 2 missing notes give 13 rows, while the callers still pass 15 to
   * setUpTolastPage.
   */
  private List<Note> toNotes(List<Bookmark> bookmarks) {
    final List<Note> list = new ArrayList<>(bookmarks.size());
    for (Bookmark item : bookmarks) {
      if (item != null && item.note != null) {
        list.add(item.note);
      }
    }
    return list;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void switchTheme(Theme.ThemeMode themeEnum, TypedValue outValue) {
    super.switchTheme(themeEnum, outValue);
    Resources.Theme theme = getContext().getTheme();
    if (adapter != null) {
      adapter.switchTheme(themeEnum);
    }
    if (refreshLayout != null) {
      ((JSSwipeRefreshLayout) refreshLayout).updateTheme();
      theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, outValue, true);
      refreshLayout.setBackgroundResource(outValue.resourceId);
    }
    if (listView != null) {
      theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, outValue, true);
      listView.setDivider(getResources().getDrawable(outValue.resourceId));
      listView.setDividerHeight(getResources().getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_05dp));
      theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, outValue, true);
      listView.setSelector(outValue.resourceId);
    }
  }
}
