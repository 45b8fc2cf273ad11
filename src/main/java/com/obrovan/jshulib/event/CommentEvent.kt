package com.obrovan.jshulib.event

import com.sybevik.jianshu.core.http.models.ArticleComment

/**
 * Posted when a comment changes: type 1 added, 2 deleted, 3 liked or unliked.
 */
class CommentEvent(val type: Int, val comment: ArticleComment?)
