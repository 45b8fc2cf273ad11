/*
 * Holds one group's details as a serializable record whose fields are all nullable vars with
 * defaults, and derives the viewer's role and the post prompt from them. The role checks compare
 * group_role with the companion's constants, and a null role makes each check false. The companion
 * also builds light guest-role instances from a few known values, leaving counts, lists and dates
 * null.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

/**
 * Because every field has a default, an instance can be built with any subset of fields; the
 * defaults here differ from the nulls the companion builders pass explicitly.
 */
data class GroupInfoResp(
        var id: Long? = 0L,
        var slug: String? = "",//圈子ID加密
        var image: String? = "",//圈子头像
        var name: String? = "",//圈子名称
        var intro: String? = "",//简介
        var members_count: Int? = 0,//成员数量/参与人数
        var posts_count: Int? = 0,//文章数量/帖子数量
        var group_role: Int? = 0,//role 访问者身份 0 - guest 1 - owner 2 - subowner 3 - slave
        var topics: List<TopicModel>? = null,//帖子分类
        var regulation: String? = "",//规定
        var regulation_hint: String? = "",
        var category: GroupCategory? = null,
        var created_at: Long? = 0L,//创建日期
        var admin_histories_count: Int? = 0,//圈主数量
        var admin_histories: List<GroupAdminister>? = null,//圈主
        var managers_count: Int? = 0,//管理员数量
        var managers: List<GroupManager>? = null,//管理员
        var current_week_activity: Int? = 0,// 本周期间活跃度
        var last_week_activity: Int? = 0,// 上周的活跃度
        var current_week_active_members_count: Int? = 0,// 本周活跃成员数
        var highest_week_active_members_count: Int? = 0,// 历史最高周活跃成员数
        var post_placeholder: String? = "", // 发帖提示 今天有什么有趣日常？
        var active_topics_count: Int? = 0, //已用分类数
        var level: Int? = 1, //小组等级
        var fromPage: String? = "其他"
): Serializable{

    /**
     * Returns DEFAULT_POST_PLACEHOLDER when the field is null or empty, so an empty string from
     * the server still yields the prompt; the !! is reached only after isNullOrEmpty has ruled out
     * null.
     */
    fun getPostPlaceholder(): String {
        if(!post_placeholder.isNullOrEmpty()){
            return post_placeholder!!
        }
        return DEFAULT_POST_PLACEHOLDER
    }

    /**
     * A null role gives false rather than guest, so for null or role 3 both isGuest() and
     * isManager() are false.
     */
    fun isGuest() : Boolean{
        return if (group_role == null) {
            false
        }else {
            this.group_role == CONT_ROLE_GUEST
        }

    }

    /**
     * True only for roles 1 and 2; role 0, role 3 and null all give false.
     */
    fun isManager(): Boolean{
        return this.isOwner() || this.isSubOwner()
    }

    fun isOwner() : Boolean{
        return if (group_role == null) {
            false
        }else {
            this.group_role == CONT_ROLE_OWNER
        }
    }

    fun isSubOwner() : Boolean{
        return if (group_role == null) {
            false
        }else {
            this.group_role == CONT_ROLE_SUB_OWNER
        }
    }

    companion object {

        //身份判定
        const val CONT_ROLE_GUEST = 0 //访客
        const val CONT_ROLE_OWNER = 1 //圈主
        const val CONT_ROLE_SUB_OWNER = 2 //管理员
        const val CONT_ROLE_SLAVE = 3 // 普通成员
        const val DEFAULT_POST_PLACEHOLDER = "今天有什么有趣日常？"

        /**
         * Forces the guest role and an empty intro and nulls the other passed fields;
         * post_placeholder, active_topics_count, level and fromPage keep their defaults ("", 0, 1,
         * "其他"), so getPostPlaceholder() on the result returns the default prompt.
         */
        fun buildGroupInfoModel(groupId: Long?, groupSlug: String?, groupName: String?, groupIcon: String?): GroupInfoResp {
            return GroupInfoResp(
                    id = groupId,
                    slug = groupSlug,
                    image = groupIcon,
                    name = groupName,
                    intro = "",
                    members_count = null,
                    posts_count = null,
                    group_role = CONT_ROLE_GUEST,
                    topics = null,
                    regulation = null,
                    regulation_hint = null,
                    category = null,
                    created_at = null,
                    admin_histories_count = null,
                    admin_histories = null,
                    managers_count = null,
                    managers = null,
                    current_week_activity = null,// 本周活跃度
                    last_week_activity = null,// 上周活跃度
                    current_week_active_members_count = null// 本周活跃成员
            )
        }


        /**
         * Same shape as buildGroupInfoModel, but with id 1, a fixed slug and name, and an empty
         * image.
         */
        fun createTest(): GroupInfoResp {
            return GroupInfoResp(
                    id = 1,
                    slug = "f74dbc5df6d127e4",
                    image = "",
                    name = "测试小组",
                    intro = "",
                    members_count = null,
                    posts_count = null,
                    group_role = CONT_ROLE_GUEST,
                    topics = null,
                    regulation = null,
                    regulation_hint = null,
                    category = null,
                    created_at = null,
                    admin_histories_count = null,
                    admin_histories = null,
                    managers_count = null,
                    managers = null,
                    current_week_activity = null,// 本周活跃度
                    last_week_activity = null,// 上周活跃度
                    current_week_active_members_count = null// 本周活跃成员
            )
        }
    }
}
