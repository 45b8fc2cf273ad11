/*
 * Edits one text field of a group, either its rules or its intro, chosen by an int type passed in
 * the launching intent. onCreate picks a presenter for that type, and the presenter supplies the
 * title, length limit, hint, initial text and tips, and performs the save when the right button is
 * tapped. The presenter then calls back through the view contract to show or hide progress and to
 * report success. On success the screen returns the type and the new text to the caller as its
 * activity result and closes.
 */
package com.obrovan.wireless.group.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.TextLengthWatcher
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.group.main.presenter.CommonEditContract
import com.obrovan.wireless.group.main.presenter.EditGroupIntroPresenter
import com.obrovan.wireless.group.main.presenter.EditGroupRulePresenter

/**
 *公用编辑群 activity
 */
class CommonGroupEditActivity : BaseJianShuActivity(), CommonEditContract.View, TextLengthWatcher.Listener {

    //CommonEditContract.Presenter,根据传入的类型（editType）来确定不同的实现类
    private lateinit var mPresenter: CommonEditContract.Presenter

    private lateinit var tvTextCount: TextView
    private lateinit var etContent: EditText
    /**
     * Stays -1 when the intent lacks the extra; only 3 and 4 choose a presenter.
     */
    private var editType = -1
    private lateinit var mGroupInfo: GroupInfoResp

    companion object {
        /**
         * Returns without opening anything when groupInfo is null. The caller receives the result
         * under request code 8003.
         */
        fun start(activity: Activity, editType: Int, groupInfo: GroupInfoResp?) {
            if (groupInfo == null) {
                return
            }
            val intent = Intent(activity, CommonGroupEditActivity::class.java)
            intent.putExtra("KEY_DATA", editType)
            intent.putExtra("KEY_DATA2", groupInfo)
            activity.startActivityForResult(intent, 8003)
        }
    }

    override fun showNavigationIcon(): Boolean {
        return false
    }

    override fun showProgressDlg() {
        showLargeProgress()
    }

    override fun dismissProgressDlg() {
        dismissLargeProgress()
    }

    override fun onBackPressed() {
        // Asks for confirmation whenever the field holds any text, even preloaded text that was
        // never changed; an empty field exits at once.
        if (etContent.text.toString().isNotEmpty()) {
            DialogUtils.showConfirmDialog(this,
                    getString(R.string.tips_exit_edit),
                    DialogUtils.PositiveCallback {
                        super.onBackPressed()
                    },
                    DialogUtils.NegativeCallback { })
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_group_edit)
        editType = intent?.getIntExtra("KEY_DATA", -1) ?: -1
        mGroupInfo = intent?.getSerializableExtra("KEY_DATA2") as GroupInfoResp

        // 3: 群规则, 4: 群简介
        when (editType) {
            3 -> mPresenter = EditGroupRulePresenter(this, mGroupInfo)
            4 -> mPresenter = EditGroupIntroPresenter(this, mGroupInfo)
            else -> {
            }
        }
        // mPresenter must already be assigned here, because the title, filter, hint, content and
        // tips below all come from it.
        setToolbarTitle(mPresenter.getTitle())
        findViewById<View>(R.id.iv_nav)?.setOnClickListener {
            onBackPressed()
        }
        setRightBtn("确定", R.color.red_ea6f5a, View.OnClickListener {
            mPresenter.edit(etContent.text.toString())
        })

        mViewBuilder.setId(R.id.tv_text_count)
                .setTextColorGray550()
        tvTextCount = mViewBuilder.build() as TextView

        mViewBuilder.setId(R.id.et_content)
                .setTextColorBlackGray()
        etContent = mViewBuilder.build() as EditText
        // The cap comes from the presenter, so a paste longer than the maximum is cut to that
        // length.
        etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(mPresenter.getMaxTextCount()))
        etContent.addTextChangedListener(TextLengthWatcher(this))
        etContent.hint = mPresenter.getEditTextHint()
        // The watcher is attached before setText, so the counter already shows the length of the
        // loaded text when the screen opens.
        etContent.setText(mPresenter.getContent() ?: "")

        mViewBuilder.setId(R.id.tv_tips)
                .setTextColorGray550()
        val tips = mViewBuilder.build() as TextView
        tips.text = mPresenter.getTips()
    }

    override fun onEditSuccess(data: Any?) {
        SafeToast.showShort(this@CommonGroupEditActivity,
                getString(R.string.tips_edit_successful))
        val intent = Intent()
        // The caller reads KEY_DATA to learn which field changed and KEY_DATA2 for its new text.
        intent.putExtra("KEY_DATA", editType)
        intent.putExtra("KEY_DATA2", data as String?)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun getContext(): Context {
        return this
    }

    override fun onInputLength(length: Int) {
        // For example, 12 characters typed with a maximum of 200 passes 12 and 200 to the
        // edit_text_count format.
        tvTextCount.text = getString(R.string.edit_text_count, length, mPresenter.getMaxTextCount())
    }
}
