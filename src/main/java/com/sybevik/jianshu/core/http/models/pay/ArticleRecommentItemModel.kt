/*
 * Nests a recommendation item: a Mon value plus RecommendData, which pairs an integer type with
 * article data.
 */
package com.sybevik.jianshu.core.http.models.pay

import com.sybevik.jianshu.core.http.models.flow.Mon

import java.io.Serializable

class ArticleRecommentItemModel : Serializable {
    var mon: Mon? = null
    var obj: RecommendData? = null

    class RecommendData : Serializable {
        var type: Int = 0
        var data: Data? = null

        /**
         * All fields are non-null: the numbers start at 0 and the strings start empty.
         */
        class Data : Serializable {
            var id: Int = 0
            var views_count: Int = 0
            var slug: String = ""
            var title: String = ""
            var list_image: String = ""
        }
    }
}
