/*
 * Converts text between plain and HTML forms and makes http/https links in a TextView open through
 * RouteUrlSpan. parseHtmlTagLink escapes spaces and line breaks with replaceTag, then parses the
 * result back to plain text. parseWebUrlLink first lets Linkify create standard URLSpans, then
 * distingGuishTextView swaps each one for a RouteUrlSpan bound to the given activity.
 */
package com.obrovan.jshulib.utils

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import com.obrovan.jshulib.span.RouteUrlSpan
import java.util.regex.Pattern

class UrlLinkConvertUtil {
    companion object {
        /**
         * Delegates to parseWebUrlLink.
         */
        fun addLinkToIntroDetail(textView: TextView, activity: Activity) {
            parseWebUrlLink(textView, activity)
        }

        /**
         * 解析文本中的 html 标签，返回纯文本
         */
        fun parseHtmlTagLink(string: String): String {
            val content: String
            // On API N and above the two-argument fromHtml with legacy mode is used; older devices
            // use the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // replaceTag runs first so that spaces and line breaks survive, because HTML
                // parsing would otherwise collapse them.
                content = Html.fromHtml(replaceTag(string), Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                content = Html.fromHtml(replaceTag(string)).toString()
            }
            return content
        }

        /**
         * 为文本中的 http/https 链接添加可点击的跳转
         */
        fun parseWebUrlLink(textView: TextView, activity: Activity) {
            Linkify.addLinks(textView, Pattern.compile("http://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]"), "http://")
            Linkify.addLinks(textView, Pattern.compile("https://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]"), "https://")
            distingGuishTextView(textView, activity)
        }

        private fun distingGuishTextView(tv: TextView, activity: Activity) {
            try {
                // Works only when the text is a SpannableString. Otherwise the ClassCastException
                // is printed and the Linkify URLSpans stay in place.
                var spannable = (tv.text) as SpannableString
                val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
                for (urlSpan: URLSpan in urlSpans) {
                    val start = spannable.getSpanStart(urlSpan)
                    val end = spannable.getSpanEnd(urlSpan)
                    // Each URLSpan is removed and a RouteUrlSpan with the same URL is set over the
                    // same start and end range.
                    spannable.removeSpan(urlSpan)
                    val url = urlSpan.url
                    spannable.setSpan(RouteUrlSpan(activity, url), start, end, 0)
                }
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }

        }

        /**
         * 处理空格和换行
         */
        fun replaceTag(str: String): String {
            var str = str
            // Each space becomes "&nbsp " followed by a real space; for example "a b" becomes
            // "a&nbsp b".
            str = str.replace(" ", "&nbsp ")
            str = str.replace("\n", "<br />")
            // Because \n is replaced first, "\r\n" becomes two breaks: "a\r\nb" turns into "a<br
            // /><br />b".
            str = str.replace("\r", "<br />")
            return str
        }


        /**
         * 将 <br> 替换为换行
         */
        fun replaceHtmlTag(str: String): String {
            var str = str
            // Only the exact "<br>" is replaced; "<br />" and other forms are left as they are.
            str = str.replace("<br>", "\n")
            return str
        }
    }
}
