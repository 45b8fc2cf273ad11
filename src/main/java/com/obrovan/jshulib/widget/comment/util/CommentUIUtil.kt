/*
 * Holds static helpers for comment items. They convert HTML across API levels, format second-based
 * timestamps, build floor labels, set a text view's text and themed color, and change visibility
 * only when it differs. mCurrentYear is read once, when the companion object is initialized, and
 * getDate compares every timestamp against it.
 */
package com.obrovan.jshulib.widget.comment.util

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.obrovan.jshulib.R

import java.util.Calendar
import java.util.Locale

class CommentUIUtil {
    companion object {

        /**
         * Computed once per process, not on each call.
         */
        private var mCurrentYear = Calendar.getInstance()[Calendar.YEAR]

        fun fromHtmlCompat(s: String): Spanned {
            val spanned: Spanned
            // From API 24 the mode must be given; legacy mode keeps the older single-argument
            // parsing behavior.
            spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(s)
            }
            return spanned
        }

        /**
         * @param dateMillions  Unit: second
         */
        fun getDate(dateMillions: Long): String {
            val calendar = Calendar.getInstance()
            // Seconds are converted to milliseconds, so 1000 becomes 1000000.
            calendar.timeInMillis = dateMillions * 1000
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DATE]
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            val result = StringBuilder()
            // Any year before mCurrentYear gives a four-digit year plus month, day, hour and
            // minute; the current or a later year omits the year. Month gets one added because
            // Calendar months start at zero.
            if (mCurrentYear - year >= 1) {
                result.append(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", year, month + 1, day, hour, minute))
            } else {
                result.append(String.format(Locale.getDefault(), "%02d.%02d %02d:%02d", month + 1, day, hour, minute))
            }
            // The string passes through HTML parsing and is returned as plain text.
            return fromHtmlCompat(result.toString()).toString()
        }

        fun getFloor(context: Context, floor: Int?, appendInfo: String): String {
            var result = appendInfo
            // A null or zero floor returns appendInfo unchanged. Otherwise the resource pattern
            // gets the floor first and appendInfo second.
            if (floor != null && floor != 0) {
                val resource = context.resources.getString(R.string.comment_floor_time)
                result = String.format(resource, floor, appendInfo)
            }
            return result
        }

        fun updateTextView(context: Context, textView: TextView?, textStr: String?, textColor: Int) {
            val text: CharSequence?
            val oldText = textView?.text
            // Equal content keeps the existing CharSequence instance, so spans already on it
            // survive; the text is still set afterwards.
            text = if (!TextUtils.isEmpty(oldText) && TextUtils.equals(oldText, textStr)) {
                oldText
            } else {
                textStr
            }
            textView?.text = text
            val textColorRes = TypedValue()
            // textColor is a theme attribute id, and its resourceId is what gets used. The
            // attribute must therefore point to a color resource rather than a literal color
            // value.
            context.theme.resolveAttribute(textColor, textColorRes, true)
            textView?.setTextColor(context.resources.getColor(textColorRes.resourceId))
        }

        /**
         * Only set [View.getVisibility] value when it's necessary.
         */
        fun updateViewVisible(view: View, visible: Int) {
            if (view.visibility != visible) {
                view.visibility = visible
            }
        }
    }
}
