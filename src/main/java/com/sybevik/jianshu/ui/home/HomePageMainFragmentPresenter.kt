/*
 * Records which users have opened the lucky prize dialog on which day, in the SettingsPrefs string
 * "show_lucky_prize". The record is a JSON HomeListHolder whose items each pair a date with a user
 * id. isFirstOpenLuckyPrizeDialog reads the record through luckyPrizeBean, drops entries from
 * other days, and appends the current user when absent, saving through setLuckyPrizeBean.
 * checkToadyMissionsStatus sends a separate request for today's mission status.
 */
package com.sybevik.jianshu.ui.home

import android.app.Activity
import android.text.TextUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.TodayMissionsRespModel
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.ui.home.model.HomeDialog
import com.sybevik.jianshu.ui.home.model.HomeListHolder
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.SettingsPrefs

class HomePageMainFragmentPresenter(
    var mView: HomePageMainFragmentContract.View2?,
    val activity: Activity
) : HomePageMainFragmentContract.P {
    var luckyPrizeDialog: HomeDialog? = null

    /**
     * Parses the stored record afresh on every read and gives null when nothing is stored.
     */
    private val luckyPrizeBean: HomeListHolder?
        get() {
            val showLuckyPrize = SettingsPrefs.getString("show_lucky_prize")
            return if (TextUtils.isEmpty(showLuckyPrize)) null else GsonUtil.fromJson(
                    showLuckyPrize,
                    HomeListHolder::class.java
                )
        }

    /**
     * 该方法是否首次调用,每天首次
     */
    private fun isFirstOpenLuckyPrizeDialog(): Boolean {
        // Stays false unless a branch below sets it, so an unparsable record or an empty item list
        // answers false.
        var isFirstOpen = false
        try {
            val showLuckyPrize = SettingsPrefs.getString("show_lucky_prize")
            val currentUserId = UserSessionManager.getInstance().currentUserId
            val today = DateFormatUtil.getCurrentDate()
            // No record yet: start one holding only today's entry for the current user and report
            // a first open.
            if (TextUtils.isEmpty(showLuckyPrize)) {
                val holder = HomeListHolder()
                val items = ArrayList<HomeListHolder.HomeListItem>()
                val listItem = HomeListHolder.HomeListItem()
                listItem.text = today
                // The item's timestamp field carries the user id and its text field carries the
                // date.
                listItem.timestamp = currentUserId
                items.add(listItem)
                holder.items = items
                SettingsPrefs.setString(
                        "show_lucky_prize",
                        GsonUtil.toJson(holder)
                    )
                isFirstOpen = true
            } else {
                val bean = luckyPrizeBean
                if (bean != null) {
                    if (bean.items != null && bean.items.size > 0) {
                        var iterator = bean.items.iterator()
                        // Assume a first open until an entry for this user and today turns up.
                        isFirstOpen = true
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            val userId = item.timestamp
                            val data = item.text
                            if (userId == currentUserId && data == today) {
                                isFirstOpen = false
                            }
                            // Entries from other days are removed here, but the pruned list is
                            // written back only when the call ends as a first open.
                            if (data != today) {
                                iterator.remove()
                            }
                        }
                        if (isFirstOpen) {
                            // Example: with stored [(yesterday, user 5), (today, user 7)] and
                            // current user 5, the first entry is removed and no match is found. So
                            // (today, 5) is appended and saved, giving [(today, 7), (today, 5)],
                            // and a second call today returns false.
                            setLuckyPrizeBean(bean, currentUserId, today)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Any exception is swallowed, so the result is whatever the flag held when it was thrown.
        return isFirstOpen
    }

    /**
     * Appends one date and user entry to the holder's list and saves the whole holder over the
     * stored string.
     */
    private fun setLuckyPrizeBean(bean: HomeListHolder, userId: Long, date: String) {
        val items = ArrayList<HomeListHolder.HomeListItem>()
        val listItem = HomeListHolder.HomeListItem()
        listItem.text = date
        listItem.timestamp = userId
        items.add(listItem)
        bean.items.addAll(items)
        SettingsPrefs.setString(
                "show_lucky_prize",
                GsonUtil.toJson(bean)
            )
    }

    override fun showLuckyPrizeDialog() {
    }

    override fun hideLuckyPrizeDialog() {
    }

    override fun checkToadyMissionsStatus() {
        HttpClientManager.getApiService().getTodayMissionsStatus()
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<TodayMissionsRespModel>() {
                    override fun onSuccess(resp: TodayMissionsRespModel?) {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

}
