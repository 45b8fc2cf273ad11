package com.obrovan.wireless.post.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.util.GroupUtil
import com.obrovan.wireless.post.adapter.PostDetailPicAdapter
import com.obrovan.wireless.post.adapter.PostMiddlePagePostCommentAdapter

/**
 * The post card at the top of the post's middle page: author, text, pictures, its island and its
 * first comments.
 */
class PostMiddlePagePostDetailItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attributes, defStyleAttr) {
    private var mDetailInfo: PostDetailResp? = null

    fun bindData(postInfo: PostDetailResp?) {
        postInfo ?: return
        mDetailInfo = postInfo
        findViewById<AvatarWidgetImageView>(R.id.user_iv_avatar).renderData(postInfo.user?.avatar, postInfo.user?.avatar_widget)
        findViewById<TextView>(R.id.user_tv_nickname).text = postInfo.user?.nickname
        findViewById<TextView>(R.id.tv_post_title).run {
            visibility = if (TextUtils.isEmpty(postInfo.title)) View.GONE else View.VISIBLE
            text = postInfo.title
        }
        findViewById<TextView>(R.id.tv_post_content).run {
            visibility = if (TextUtils.isEmpty(postInfo.content)) View.GONE else View.VISIBLE
            text = postInfo.content
        }
        findViewById<RecyclerView>(R.id.post_imgs).run {
            visibility = if (postInfo.images.isNullOrEmpty()) View.GONE else View.VISIBLE
            layoutManager = GridLayoutManager(mContext, 3)
            adapter = PostDetailPicAdapter(mContext).apply { postInfo.images?.let { setItems(it, 2) } }
        }
        findViewById<RecyclerView>(R.id.rv_post_comments).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = PostMiddlePagePostCommentAdapter(mContext).apply {
                setPostDetail(postInfo)
                setItems(postInfo.comments?.take(3) ?: listOf())
            }
        }
        val group = postInfo.group
        findViewById<View>(R.id.group_root).visibility = if (group == null) View.GONE else View.VISIBLE
        group ?: return
        findViewById<View>(R.id.group_root).setOnClickListener {
            GroupMainPageActivity.launch(mContext, group.slug ?: "", "帖子过渡页")
        }
        findViewById<TextView>(R.id.group_title).text = group.name
        findViewById<TextView>(R.id.group_join).setOnClickListener {
            GroupUtil.joinGroup(mContext as? BaseJianShuActivity, postInfo)
        }
        updateJoinGroupBtnStatus(group.group_role != 0)
    }

    /**
     * Does nothing if no post is bound, the post has no group, or slug names another group.
     */
    fun updateGroupInfo(slug: String?, isJoinIn: Boolean) {
        val group = mDetailInfo?.group ?: return
        if (group.slug != slug) return
        group.group_role = if (isJoinIn) 3 else 0
        updateJoinGroupBtnStatus(isJoinIn)
    }

    private fun updateJoinGroupBtnStatus(isJoinIn: Boolean) {
        findViewById<TextView>(R.id.group_join).visibility = if (!isJoinIn) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.group_joined).visibility = if (LoginChecker.isLoggedIn() && isJoinIn) View.VISIBLE else View.GONE
    }
}
