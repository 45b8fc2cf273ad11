/*
 * Reads the phone numbers in the contacts, requests the contacts or SMS-send permission, and opens
 * a messaging app with a prefilled text. getPhone queries the phone data table for name and number
 * and returns the pairs with spaces stripped from each number. The contacts provider requires
 * READ_CONTACTS for this query, so callers first go through requestReadPhoneBookPermission. Both
 * permission helpers map an internal code to a manifest permission and pass the RxPermissions
 * result to the callback.
 */
package com.sybevik.jianshu.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import com.sybevik.jianshu.core.http.models.PhoneDots
import com.tbruyelle.rxpermissions2.RxPermissions

class PhoneBookUtil {

    companion object {
        const val PERMISSION_TYPE_READ_CONTACTS = 1001
        const val PERMISSION_TYPE_SMS = 1002

        /**
         * These are raw column names of the contacts data table; for phone rows, "data1" holds the
         * number.
         */
        const val NAME = "display_name"
        const val NUM = "data1"

        @SuppressLint("Recycle")
        fun getPhone(mContext: Context): List<PhoneDots> {
            val list = ArrayList<PhoneDots>()

            val resolver = mContext.contentResolver
            // The query uses only a projection, with no selection or sort order; a null cursor
            // results in an empty list.
            val phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(NUM, NAME), null, null, null)

            phones?.let {
                while (it.moveToNext()) {
                    val name: String = it.getString(it.getColumnIndex(NAME))
                    val phone: String = it.getString(it.getColumnIndex(NUM))
                    list.add(PhoneDots(name, phone))
                }
                it.close()
            }
            // A second pass copies each entry with every space removed from the number, so "12 34
            // 56" becomes "123456"; other separators such as dashes are kept.
            val newList = ArrayList<PhoneDots>(list.size)
            list.forEach { item ->
                newList.add(item.copy(phone = item.phone.replace(" ", "")))
            }
            return newList
        }

        fun requestPermission(permission: Int, activity: Activity?, onGrantedListener: (granted: Boolean) -> Unit) {
            activity?.let {
                // An unknown code maps to null, so nothing is requested and the callback never
                // fires; a null activity skips the callback in the same way.
                val permissionStr = when (permission) {
                    PERMISSION_TYPE_READ_CONTACTS -> android.Manifest.permission.READ_CONTACTS
                    PERMISSION_TYPE_SMS -> android.Manifest.permission.SEND_SMS
                    else -> null
                }
                permissionStr?.let {
                    // The request emits one combined granted flag for the permissions passed,
                    // which here is a single permission; the subscription is not kept.
                    RxPermissions(activity).request(
                        *arrayOf(it)
                    ).subscribe { granted ->
                        onGrantedListener.invoke(granted)
                    }
                }
            }
        }

        @SuppressLint("CheckResult")
        fun requestReadPhoneBookPermission(activity: Activity?, onGrantedListener: (granted: Boolean) -> Unit) {
            requestPermission(PERMISSION_TYPE_READ_CONTACTS, activity, onGrantedListener)
        }

        fun requestSmsSendPermission(activity: Activity?, onGrantedListener: (granted: Boolean) -> Unit) {
            requestPermission(PERMISSION_TYPE_SMS, activity, onGrantedListener)
        }

        fun sendMessage(context: Context, mobileNum: String, textStr: String) {
            // ACTION_VIEW with an smsto: URI opens a messaging app with the recipient filled in,
            // rather than sending the message directly.
            val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse("smsto:$mobileNum"))  //对方的号码就在mobileNum的位置进行设置
            sendIntent.putExtra("sms_body", textStr)                                    //直接将发送内容填入短信的Body域中
            context.startActivity(sendIntent)
        }

    }
}
