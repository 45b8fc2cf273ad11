/*
 * Builds the ordered item list for an editor's settings popup from a fixed set of enum constants.
 * Switch-style items carry a Triple in pairParam holding a flag, a code and a caption, set just
 * before the item is added. Enum constants are singletons with var properties, so each call
 * rewrites the shared pairParam of FORBID_REFER and REGULAR_POST, and any list built earlier shows
 * the newest values.
 */
package com.obrovan.wireless.editor.widget.util

import com.obrovan.jshulib.schedulepost.SchedulePostFormatter
import com.obrovan.wireless.editor.v19.EditorPresenter
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory.MENUITEM.*

object EditSettingPopupMenuItemFactory {

    // pairParam defaults to an empty first value and code 1002; only the two entries declared with
    // false and 1001 get their Triple set per call.
    enum class MENUITEM(var leftMainText: String, var pairParam: Triple<Any, Int, String> = Triple("", 1002, "")) {
        SYNTAX_REFER("语法参考"),
        PUBLISH_PAID("发布为付费文章"),
        UPDATE_PAID("发布更新和设置"),
        DELETE("删除"),
        UPDATE_PRIVATE_NOTE("更新私密文章"),
        SAVE_AS_PRIVATE_NOTE("保存为私密文章"),
        ABANDON_EDITOR("放弃编辑"),
        SELECT_NOTEBOOK("文集设置"),
        FORBID_REFER("禁止转载", Triple(false, 1001, "")),
        REGULAR_POST("定时发文", Triple(false, 1001, "")),
        PREVIEW("预览")
    }

    // Result order follows the adds below: a markdown, unpaid, non-private draft with both hide
    // checks false and no scheduling yields SYNTAX_REFER, DELETE, PUBLISH_PAID,
    // SAVE_AS_PRIVATE_NOTE, SELECT_NOTEBOOK, FORBID_REFER, ABANDON_EDITOR.
    fun getEditSettingMoreItems(
        mPresenter: EditorPresenter,
        isReprintable: Boolean,
        isMarkDown: Boolean,
        isUpdatePrivateArticle: Boolean,
        schedulePair: Pair<Boolean, Long>
    ): MutableList<MENUITEM> {
        val items = mutableListOf<MENUITEM>()
        if(isMarkDown){
            items.add(SYNTAX_REFER)
        }
        if (!mPresenter.shouldHideDelete()) {
            items.add(DELETE)
        }
        // For a paid article the publish-paid hide check is never consulted.
        if (mPresenter.isPaidArticle()) {
            items.add(UPDATE_PAID)
        } else if (!mPresenter.shouldHidePublishPaid()) {
            items.add(PUBLISH_PAID)
        }
        if (isUpdatePrivateArticle) {
            items.add(UPDATE_PRIVATE_NOTE)
        } else {
            items.add(SAVE_AS_PRIVATE_NOTE)
        }
        items.add(SELECT_NOTEBOOK)

        var item = FORBID_REFER
        item.pairParam = Triple(isReprintable, 1001, "")
        items.add(item)

        // A second value of -1 gives a true flag and empty caption; any other value is formatted
        // into the caption with false.
        if (schedulePair.first) {
            item = REGULAR_POST
            item.pairParam = Triple(
                schedulePair.second == -1L,
                1001,
                if (schedulePair.second == -1L) "" else {
                    "此文将于" + SchedulePostFormatter.Companion.getDateFormat(1001).format(schedulePair.second) + "发布"
                }
            )
            items.add(item)
        }
        items.add(ABANDON_EDITOR)
        return items
    }

    // Needs no presenter; REGULAR_POST is always appended, with false and an empty caption.
    fun getOldEditSettingMoreItems(
        isReprintable: Boolean,
        needPreview: Boolean,
        needDelete:Boolean
    ): MutableList<MENUITEM> {
        val items = mutableListOf<MENUITEM>()
        items.add(SAVE_AS_PRIVATE_NOTE)
        items.add(SELECT_NOTEBOOK)
        if(needPreview){
            items.add(PREVIEW)
        }
        if(needDelete){
            items.add(DELETE)
        }

        var item = FORBID_REFER
        item.pairParam = Triple(isReprintable, 1001, "")
        items.add(item)

        item = REGULAR_POST
        item.pairParam = Triple(false,
            1001,
            if (-1L == -1L) "" else {
                "此文将于" + SchedulePostFormatter.Companion.getDateFormat(1001).format(-1L) + "发布"
            }
        )
        items.add(item)
        return items
    }

}
