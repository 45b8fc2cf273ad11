/*
 * Holds fixed toast setups for likes, comments and successful posts, and shows one setup chosen at
 * random each time. Each setup pairs a title triple with an optional content triple; each triple
 * holds the text, a prefix drawable id and a suffix drawable id, and -1 means no tag. A show
 * method shuffles its list, takes the first entry, turns it into a PersonalizedToast with
 * buildPersonalizedToast, and calls build, which shows the toast.
 */
package com.obrovan.jshulib.widget

import com.obrovan.jshulib.R

/**
 * Description 获取PersonalizedToast
 * 此工厂的作用：将所有的吐司配置放在此处
 * 使用 Pair<Triple<String, Int, Int>, Triple<String, Int, Int>>
 * - 此定义用于定义标题和内容样式
 *        - Pair.first 表示标题
 *        - Pair.second 表示内容
 *
 * - Triple<String, Int, Int>
 *        - Triple.first 表示文本
 *        - Triple.second 表示<特色前缀>
 *        - Triple.third 表示<特色后缀>
 * */
object PersonalizedToastFactory {
    /**
     * 喜欢时的吐司配置  每种类型的吐司可有多种随机配置 避免每次显示都是一种吐司
     * */
    private val mLikePersonalizedToasts = mutableListOf<
            Pair<Triple<String, Int, Int>, Triple<String, Int, Int>?>>(
        Pair(Triple("被你喜欢真开心", -1, R.drawable.icon_happy), null),
        Pair(Triple("收到你的喜欢，谢谢", -1, R.drawable.icon_heart), null),
        Pair(Triple("心动指数+1，谢谢你的喜欢", -1, R.drawable.icon_shy), null)
    )

    /**
     * 评论时的吐司样式
     * */
    private val mCommentPersonalizedToasts =
        mutableListOf<Pair<Triple<String, Int, Int>, Triple<String, Int, Int>?>>(
            Pair(Triple("谢谢你走心的回复", -1, R.drawable.icon_thanks), null),
            Pair(Triple("信号对接成功！去评论其他帖子", -1, R.drawable.icon_stars), null)
        )

    /**
     * 发帖成功后的吐司样式
     * */
    private val mPostSuccessPersonalizedToasts = mutableListOf<
            Pair<Triple<String, Int, Int>, Triple<String, Int, Int>?>>(
        Pair(
            Triple("发布成功", R.drawable.icon_celebrate, -1),
            Triple("据说爱发帖的都是颜值冠军", -1, -1)
        ),
        Pair(
            Triple("发布成功", R.drawable.icon_celebrate, -1),
            Triple("多发帖可以获得更多关注哦", -1, -1)
        )
    )

    /**
     * 根据配置构建吐司
     *
     * <特色>的前后缀  若有则传Int类型的资源id 若没有则为-1 不展示
     *
     * 若只描述标题则将内容置为null
     *
     * */
    private fun buildPersonalizedToast(toastInfoPair: Pair<Triple<String, Int, Int>, Triple<String, Int, Int>?>):
            PersonalizedToast {
        // A new builder is made for every call, so no text or tags carry over from an earlier
        // toast.
        val toast = PersonalizedToast()
        // first is declared non-null, so this block always runs and every toast gets a title.
        toastInfoPair.first?.let { title ->
            toast.setTitle(
                title.first,
                arrayListOf<Any>().apply {
                    // The -1 check turns a triple into tag lists. The post-success title
                    // (icon_celebrate, -1) gives a prefix list holding icon_celebrate and an empty
                    // suffix list.
                    if (title.second != -1) {
                        add(title.second)
                    }
                },
                arrayListOf<Any>().apply {
                    if (title.third != -1) {
                        add(title.third)
                    }
                })
        }
        // Like and comment entries have null content, so setContent is skipped, mContent stays
        // empty, and build hides the content view.
        toastInfoPair.second?.let { content ->
            toast.setContent(
                content.first,
                arrayListOf<Any>().apply {
                    if (content.second != -1) {
                        add(content.second)
                    }
                },
                arrayListOf<Any>().apply {
                    if (content.third != -1) {
                        add(content.third)
                    }
                }
            )
        }
        return toast
    }

    fun showCommentToast() {
        // shuffled returns a shuffled copy and leaves the list unchanged. take(1)[0] picks one
        // entry, so each of the two comment setups has an even chance. An empty list would throw
        // here.
        buildPersonalizedToast(
            mCommentPersonalizedToasts.shuffled().take(1)[0]).build()
    }

    /**
     * Each of the three like setups is picked with equal chance.
     */
    fun showLikeToast() {
        buildPersonalizedToast(
            mLikePersonalizedToasts.shuffled().take(1)[0]).build()
    }

    /**
     * Both post setups share the same title and differ only in their content line.
     */
    fun showPostToast() {
        buildPersonalizedToast(mPostSuccessPersonalizedToasts.shuffled().take(1)[0])
            .build()
    }
}
