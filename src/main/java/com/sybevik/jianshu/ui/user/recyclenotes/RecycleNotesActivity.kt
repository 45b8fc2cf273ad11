/*
 * Shows the user's recycle-bin notes in a paged list and lets each one be opened, restored or
 * deleted for good. Each screen event goes to RecyclerNotePresenter, which calls the server and
 * reports back through the RecyclerNoteContact.View methods here. The adapter asks for later pages
 * when the list reaches its end, while pull-to-refresh and retry start again at page 1.
 * lastClickPosition is the state these steps share: a click or long press stores the row, and
 * removeCurrentItem later drops that row after a restore, a permanent delete or a matching
 * activity result succeeds.
 */
package com.sybevik.jianshu.ui.user.recyclenotes

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.models.RecyclerNoteRsp
import com.sybevik.jianshu.jsuser.R
import jianshu.foundation.bus.BusinessBus

class RecycleNotesActivity : BaseJianShuActivity(), RecyclerNoteContact.View {

    /**
     * Built with this activity when the field is initialised; setPresenter below is empty, so this
     * instance is the only presenter the screen uses.
     */
    private val presenter = RecyclerNotePresenter(this)
    /**
     * A tap opens the note preview through BusinessBus with request code 1002, and a long press
     * opens the restore/delete menu. Both record the row, so a later removal knows which item to
     * drop.
     */
    private val adapter = RecyclerNoteAdapter({ position, recyclerNote ->
        BusinessBus.post(this, "mainApps/article_preview", recyclerNote.id.toLong(), 1002)
        lastClickPosition = position
    }, { position, recyclerNote ->
        createLongPressMenuDialog(recyclerNote)
        lastClickPosition = position
    })
    /**
     * -1 means no row is selected. removeCurrentItem ignores any value outside the adapter range
     * and resets this to -1 after every call, so one action removes at most one row.
     */
    private var lastClickPosition = -1
    private var refreshView: JSSwipeRefreshLayout? = null


    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    override fun hideRefreshProgress() {
        refreshView?.isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK for request code 2170 removes the last clicked row; any other code or result
        // leaves the list unchanged.
        if (requestCode == 2170 && resultCode == Activity.RESULT_OK) {
            removeCurrentItem()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_my_recycle_notes)
        // The adapter calls onFlipOver with the next page number when it needs more items, and
        // onReload with a page to fetch again; both go to the same presenter request.
        adapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(nextPage: Int) {
                presenter.requestNoteList(nextPage)
            }
        })
        adapter.setOnReloadListener(object : AutoFlipOverRecyclerViewAdapter.ReloadListener {
            override fun onReload(page: Int) {
                presenter.requestNoteList(page)
            }

        })
        refreshView = findViewById<View>(R.id.refresh_view) as JSSwipeRefreshLayout
        // Pull-to-refresh starts again at page 1, and the presenter answers that by replacing the
        // whole list.
        refreshView?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.start()
            }

        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.recycle_bin)
        presenter.start()
    }

    override fun onRequestNoteListFailed(page: Int) {
        // The full failed view appears only when page 1 fails with nothing shown yet. Otherwise
        // the rows stay and only the footer shows the failure: a failed page 3, for example, keeps
        // pages 1 and 2 visible.
        if (page == 1 && adapter.allItems.isEmpty()) {
            showFailedView()
        } else {
            adapter.showFooterViewAsLoadingFailed()
        }
    }

    override fun onRequestNoteListSuccess(page: Int, notes: List<RecyclerNoteRsp>?) {
        // Page 1 replaces the items and picks the empty or normal view, while later pages are
        // appended. A null list does not count as empty here, so notes == null shows the normal
        // view with no rows, while an empty list shows the empty view.
        if (page == 1) {
            if (notes?.isEmpty() == true) {
                showEmptyView()
            } else {
                showNormalView()
            }
            adapter.setItems(notes)
        } else {
            adapter.addItems(notes)
        }
    }

    /**
     * Retry from the failed view reloads from page 1.
     */
    override fun onRetryClicked() {
        presenter.start()
    }

    override fun removeCurrentItem() {
        if (indexIsIllegal(lastClickPosition)) {
            adapter.removeItem(lastClickPosition)
        }
        lastClickPosition = -1
    }

    /**
     * Left empty because the presenter is fixed at construction.
     */
    override fun setPresenter(presenter: RecyclerNoteContact.Presenter?) {
    }

    override fun showRefreshProgress() {
        refreshView?.isRefreshing = true
    }

    private fun createLongPressMenuDialog(recyclerNote: RecyclerNoteRsp) {
        // Finds the row by the note itself; null items or a note that is not found give -1. After
        // this method returns, the long-press lambda overwrites the value with the bound position.
        lastClickPosition = adapter.allItems?.indexOf(recyclerNote) ?: -1
        val dlg = DividerContextMenuDialog(this, object: ContextMenuDialog.MenuClickListener {
            override fun onContextMenuItemClicked(item: ContextMenuDialog.MenuItem2, dialog: Dialog) {
                // Delete asks for confirmation first, while restore calls the server at once. The
                // menu dialog closes in either case.
                when (item.code) {
                    R.id.delete_complete -> showDeleteCompleteReminderDialog(recyclerNote)
                    R.id.revert -> presenter.restoreNoteFromRecycleBin(recyclerNote.id.toLong())
                }
                dialog.dismiss()
            }
        })
        val list = arrayListOf<ContextMenuDialog.MenuItem2>()
        list.add(ContextMenuDialog.MenuItem2().apply {
            code = R.id.delete_complete
            title = getString(R.string.delete_complete)
        })
        list.add(ContextMenuDialog.MenuItem2().apply {
            code = R.id.revert
            title = getString(R.string.restore)
        })
        dlg.addItems(list)
        dlg.show()
    }

    // Returns true when the index lies within the adapter's item range
    private fun indexIsIllegal(index: Int): Boolean {
        return index in 0 until adapter.itemCount
    }

    private fun showDeleteCompleteReminderDialog(recyclerNote: RecyclerNoteRsp) {
        // The delete runs only from the positive button. The negative callback does nothing, so
        // cancelling keeps both the note and lastClickPosition as they are.
        DialogUtils.showConfirmDialog(this, getString(R.string.delete_complete), getString(R.string.whether_to_delete_note, recyclerNote.title),
                getString(R.string.que_ding), getString(R.string.qu_xiao), object: DialogUtils.PositiveCallback {
            override fun onPositiveClicked() {
                presenter.deleteNoteInRecycleBinComplete(recyclerNote.id.toLong())
            }
        }, object: DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {
            }

        })

    }
}
