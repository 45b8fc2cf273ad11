/*
 * Pairs two nullable GroupRecommendModel lists, viewed and suggested groups, each null unless
 * assigned.
 */
package com.sybevik.jianshu.core.http.models

import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel

data class GroupCenterPathHistoryModel(

        var viewed_groups: List<GroupRecommendModel>? = null,
        var suggest_groups: List<GroupRecommendModel>? = null
) {


}
