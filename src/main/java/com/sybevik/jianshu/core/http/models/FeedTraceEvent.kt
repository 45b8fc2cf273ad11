/*
 * Records where a feed item came from: a source text, an integer type and a map of extra string
 * parameters, all kept in a Serializable object. Each constructor chains down to the
 * three-argument one. That constructor fills a lookup mapping indices 0 to 3 to the four
 * friend-circle source constants, then stores the fields. The lookup is transient, so it is not
 * serialized, and readResolve rebuilds the object through that same constructor after
 * deserialization to fill it again. isFromFriendCircle checks the source text against those four
 * constants.
 */
package com.sybevik.jianshu.core.http.models

import android.text.TextUtils
import android.util.SparseArray
import java.io.Serializable

class FeedTraceEvent : Serializable {
    @Transient
    val mFriendCircleSource = SparseArray<String>()

    /**
     * TRACE_HOT_SEARCH
     * TRACE_GROUP_CENTER_PATH
     * TRACE_GROUP_CENTER_RECOMMEND
     * TRACE_FRIEND_FLOW_ORIGINAL
     * TRACE_FRIEND_FLOW_POST
     * TRACE_FRIEND_FLOW_ARTICLE
     */
    var source: String? = null

    var type: Int = 0

    var extraParam: HashMap<String, String>

    /**
     * Sets type to 0, and the next constructor in the chain adds a new empty map as extraParam.
     */
    constructor(source: String?) : this(source, 0)

    constructor(source: String?, type: Int) : this(source, type, HashMap())

    constructor(source: String?, type: Int, extraParam: HashMap<String, String>) {
        mFriendCircleSource.put(0, TRACE_FRIEND_FLOW_ALL)
        mFriendCircleSource.put(1, TRACE_FRIEND_FLOW_ORIGINAL)
        mFriendCircleSource.put(2, TRACE_FRIEND_FLOW_ARTICLE)
        mFriendCircleSource.put(3, TRACE_FRIEND_FLOW_POST)

        this.source = source
        this.type = type
        this.extraParam = extraParam
    }

    /**
     * Indices 0 to 3 return the values put in the constructor. For any other index, SparseArray
     * gives null, and the non-null String return type turns that null into an exception.
     */
    fun getFriendCircleSource(index: Int): String {
        return mFriendCircleSource.get(index)
    }

    /**
     * Compares the text of source with the four friend-circle sources.
     */
    val isFromFriendCircle: Boolean
        get() = isFromFriendCircle(source)

    private fun readResolve(): Any = FeedTraceEvent(source, type, extraParam)

    companion object {
        // 热门搜索
        const val TRACE_HOT_SEARCH = "热门搜索"
        // 小岛足迹关注
        const val TRACE_GROUP_CENTER_PATH = "小岛足迹关注"
        // 小岛足迹推荐
        const val TRACE_GROUP_CENTER_RECOMMEND = "小岛足迹推荐"
        // 子分类
        const val TRACE_DISCOVER_FLOW = "子分类"
        // 关注作者页信息流
        const val TRACE_FOLLOW_USER_FLOW = "关注作者页信息流"
        // 关注小岛
        const val TRACE_FOLLOW_GROUP = "关注小岛"
        // 未登录关注页
        const val TRACE_UNLOGIN_SUBSCRIBE = "未登录关注页"
        // 个人页信息流
        const val TRACE_USER_FLOW = "个人页信息流"
        // 信息流更多内容二级页面
        const val TRACE_MORE_FLOW = "信息流更多内容二级页面"
        // 专题页信息流
        const val TRACE_SUBJECT_FLOW = "专题页信息流"
        // 简友圈_全部
        const val TRACE_FRIEND_FLOW_ALL = "简友圈_全部"
        // 简友圈_原创
        const val TRACE_FRIEND_FLOW_ORIGINAL = "简友圈_原创"
        // 简友圈_帖子
        const val TRACE_FRIEND_FLOW_POST = "简友圈_帖子"
        // 简友圈_文章
        const val TRACE_FRIEND_FLOW_ARTICLE = "简友圈_文章"

        /**
         * Compares text, and null never matches.
         */
        fun isFromFriendCircle(fromType: String?): Boolean {
            // Each check is an exact, case-sensitive text match, so the order of the four checks
            // does not change the result.
            return TextUtils.equals(TRACE_FRIEND_FLOW_ALL, fromType)
                    || TextUtils.equals(TRACE_FRIEND_FLOW_ORIGINAL, fromType)
                    || TextUtils.equals(TRACE_FRIEND_FLOW_ARTICLE, fromType)
                    || TextUtils.equals(TRACE_FRIEND_FLOW_POST, fromType)
        }
    }

}
