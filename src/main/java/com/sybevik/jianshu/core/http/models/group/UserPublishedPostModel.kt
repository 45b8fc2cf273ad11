/*
 * Reuses every published-post field and changes only the impression key prefix to user_posts.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

class UserPublishedPostModel : MyPublishedPostsModel(), Serializable {
    override val impId: String
        get() = "user_posts$id"
}
